/*
 * Decides whether a message may be processed under a license. A missing or invalid license or a
 * missing target refuses it, a SERVER target admits every sender, and any other target admits
 * distinct sender addresses until its value is reached. Admitted senders are kept in memory for
 * this instance and appended to licensed-mailboxes.log in the diagnostic logs directory, which is
 * recreated empty while the set is still empty. proceed stores the context that the file helpers
 * read, so they work only after it.
 */
package msh.app.lib;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.license.LicenseTarget;
import msh.app.lib.license.LicenseTargetType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseValid;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@Slf4j
public class LicenseChecker {

    /**
     * Distinct senders admitted so far; nothing here clears it, so the seat count lasts as long as
     * this instance.
     */
    private final Set<MailAddress> licensedUsers = new HashSet<>();

    private IContext context;

    public boolean proceed(IContext context, Message message, ILicense license) {
        this.context = context;

        log.info("-- CHECKING LICENSE --");

        if (Objects.isNull(license)) {
            log.info("License is not valid. Unknown reason. Check other logs for more info.");
            return false;
        }

        ILicenseValid valid = license.getLicenseValid();
        if (!valid.getValue()) {
            log.info(String.format("License is not valid. %s", valid.getReason()));
            return false;
        }

        LicenseTarget licensePer = license.getLicenseTarget();
        if (Objects.isNull(licensePer)) {
            log.info("Cannot check license target.");
            return false;
        }

        if (licensePer.licenseTargetType() == LicenseTargetType.SERVER) {
            log.info("License target: server.");
            return true;
        }

        String from = message.getSender().getAddress();
        if (Objects.isNull(from) || from.isEmpty()) {
            log.info("Cannot get sender email address.");
            return false;
        }
        MailAddress sender = MailAddress.from(from);

        // Example: with a value of 2 and a@x, b@y already admitted, c@z is refused, while a@x
        // again is accepted.
        if (!check(sender, license)) {
            log.info("Number of licensed users exceeded '{}'.", licensePer.value());
            return false;
        }

        log.info("License OK.");

        return true;
    }

    private boolean check(MailAddress sender, ILicense license) {
        // An empty set means nothing is recorded yet, so the log file is reset to match; a failure
        // is only logged and the check continues.
        if (licensedUsers.isEmpty()) {
            try {
                clearUsedLicenseFile();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }

        if (licensedUsers.contains(sender)) {
            return true;
        }

        int maxLicensedUsers = license.getLicenseTarget().value();

        // Counts only distinct admitted senders; a value of 0 refuses every new sender.
        if (licensedUsers.size() >= maxLicensedUsers) {
            return false;
        }

        licensedUsers.add(sender);

        try {
            dumpLicenseToFile(sender);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }

        return true;
    }

    private void clearUsedLicenseFile() throws IOException {
        IEnvContext env = context.get(IEnvContext.class);

        File filePath = new File(env.getAppDiagnosticLogsDirPath());
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        File file = new File(FsUtils.combinePath(env.getAppDiagnosticLogsDirPath(), "licensed-mailboxes.log"));

        if (file.exists()) {
            file.delete();
        }

        file.createNewFile();
    }

    private void dumpLicenseToFile(MailAddress from) throws IOException {
        IEnvContext env = context.get(IEnvContext.class);
        File file = new File(FsUtils.combinePath(env.getAppDiagnosticLogsDirPath(), "licensed-mailboxes.log"));

        // Writes only once clearUsedLicenseFile has created the file; otherwise the sender is
        // tracked in memory but not logged.
        if (!file.exists()) {
            return;
        }
        FileWriter fw = new FileWriter(file, true);
        try {
            fw.write(String.format("%s\n", from.getAddress()));
        } finally {
            fw.close();
        }
    }

}
