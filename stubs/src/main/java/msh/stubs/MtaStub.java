// Stand-in (stubs/): the mail server (MTA) that hands mail to the filter and delivers it.
package msh.stubs;

import jakarta.mail.Address;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantCollection;
import msh.app.lib.ParticipantType;
import msh.app.lib.iface.MilterHandlerStatusType;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.sendmessage.SendMessageService;
import msh.lib.base.helpers.GuidHelper;

/**
 * Stand-in for the mail server (MTA) that hands mail to the filter. It takes each .eml file put
 * into the inbox folder of the server stand-in's data folder, gives it a queue id and an envelope
 * made of its From, To and Cc addresses, hands it to the server, and delivers it as .eml into the
 * outbox folder unless the filter rejected or discarded it. As the filter's SendMessageService it
 * also delivers the mail the rules write (autoreply, forward, new message) into the outbox.
 * <p>
 * It runs inside the server stand-in. To hand it files:
 * {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=msh.stubs.MtaStub -Dexec.args="DATA_DIR FILE.eml..."}
 * (or move them into DATA_DIR/inbox).
 */
@Slf4j
public class MtaStub implements SendMessageService {

	private final Path inbox;
	private final Path outbox;
	private final Function<Message, MilterHandlerStatus> filter;
	private final Session session;
	private final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "mta-stub");
		thread.setDaemon(true);
		return thread;
	});
	private IMessageProcessingTrace trace;

	public MtaStub(Path dataDir, Function<Message, MilterHandlerStatus> filter) throws Exception {
		this.inbox = Files.createDirectories(dataDir.resolve("inbox"));
		this.outbox = Files.createDirectories(dataDir.resolve("outbox"));
		this.filter = filter;
		Properties properties = new Properties();
		properties.setProperty("mail.host", "localhost");
		this.session = Session.getInstance(properties);
	}

	public void start() {
		poller.scheduleWithFixedDelay(this::pollInbox, 0, 200, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		poller.shutdownNow();
	}

	private void pollInbox() {
		List<Path> files;
		try (Stream<Path> list = Files.list(inbox)) {
			files = list.filter(file -> file.toString().endsWith(".eml")).sorted().toList();
		} catch (Exception ex) {
			log.error("Cannot read the inbox", ex);
			return;
		}
		for (Path file : files) {
			try {
				deliver(file);
				Files.delete(file);
			} catch (Exception ex) {
				log.error("Cannot deliver {}", file, ex);
				try {
					Files.move(file, file.resolveSibling(file.getFileName() + ".failed"), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception moveFailed) {
					log.error("Cannot set {} aside", file, moveFailed);
				}
			}
		}
	}

	private void deliver(Path file) throws Exception {
		MimeMessage mimeMessage;
		try (InputStream in = Files.newInputStream(file)) {
			mimeMessage = new MimeMessage(session, in);
		}
		ParticipantCollection envelope = new ParticipantCollection();
		envelope.add(new Participant(ParticipantType.FROM, address(mimeMessage.getFrom()[0])));
		Address[] recipients = mimeMessage.getAllRecipients();
		for (Address recipient : recipients == null ? new Address[0] : recipients) {
			envelope.add(new Participant(ParticipantType.TO, address(recipient)));
		}
		// Postfix queue ids are upper-case hex
		String queueId = String.format("%010X", ThreadLocalRandom.current().nextLong(1L << 40));
		Message message = new Message(queueId, mimeMessage, envelope);

		MilterHandlerStatusType status = filter.apply(message).getType();
		log.info("{} from {}: {}", file.getFileName(), message.getSender(), status);
		if (status == MilterHandlerStatusType.ACCEPT || status == MilterHandlerStatusType.CONTINUE) {
			write(message.getMimeMessage(), queueId);
		}
	}

	private static MailAddress address(Address address) {
		return MailAddress.from(((InternetAddress) address).getAddress());
	}

	private void write(MimeMessage mimeMessage, String name) throws Exception {
		try (OutputStream out = Files.newOutputStream(outbox.resolve(name + ".eml"))) {
			mimeMessage.writeTo(out);
		}
	}

	@Override
	public void setMessageProcessingTrace(IMessageProcessingTrace messageProcessingTrace) {
		this.trace = messageProcessingTrace;
	}

	@Override
	public void send(MimeMessage mimeMessage) {
		try {
			mimeMessage.saveChanges();
			String name = GuidHelper.random12();
			write(mimeMessage, name);
			if (trace != null) {
				trace.info("Message queued for delivery as %s.", name);
			}
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot queue the message", ex);
		}
	}

	/**
	 * Hands the named files to the server stand-in running on DATA_DIR, through its inbox.
	 */
	public static void main(String[] args) throws Exception {
		Path inbox = Files.createDirectories(Path.of(args[0], "inbox"));
		for (int i = 1; i < args.length; i++) {
			Path file = Path.of(args[i]);
			String name = System.currentTimeMillis() + "-" + file.getFileName();
			// copied under another name first, so the MTA never reads half a file
			Path part = Files.copy(file, inbox.resolve(name + ".part"));
			Files.move(part, inbox.resolve(name.endsWith(".eml") ? name : name + ".eml"), StandardCopyOption.ATOMIC_MOVE);
			System.out.println("Queued " + file);
		}
	}
}
