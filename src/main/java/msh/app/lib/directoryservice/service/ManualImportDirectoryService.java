/*
 * Loads directory data from in-memory CSV bytes held by the config into three lists that the
 * getters then return. initialize parses the users file first. For each user with a new ID it adds
 * the user, and for each new email domain it adds a domain. It then parses the groups file, adding
 * each group with a new ID together with its split member IDs. Before parsing, detectDelimiter
 * picks each file's separator, and both files are read as UTF-8 with the first row taken as the
 * header naming the columns. Malformed rows are logged and skipped, while an IOException aborts
 * the import.
 */
package msh.app.lib.directoryservice.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import msh.app.lib.MailAddress;
import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.config.ManualImportDirectoryConfig;
import msh.app.lib.directoryservice.entities.Alias;
import msh.app.lib.directoryservice.entities.Domain;
import msh.app.lib.directoryservice.entities.Group;
import msh.app.lib.directoryservice.entities.User;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;

/**
 * Imports users and groups from manually uploaded CSV files.
 * Domains are synthesized from user email addresses.
 * Aliases are not supported.
 */
@Slf4j
public class ManualImportDirectoryService implements DirectoryService {

    /**
     * Supplies the raw users and groups CSV bytes; either may be null, which skips that import.
     */
    private final ManualImportDirectoryConfig config;
    /**
     * Filled only by initialize and kept in insertion order. IDs here are unique ignoring case, so
     * a later row with the same ID, such as "U1" after "u1", is dropped.
     */
    private final List<User> users = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    /**
     * Built only from user emails, so it stays empty when no users CSV is given; names are unique
     * ignoring case.
     */
    private final List<Domain> domains = new ArrayList<>();

    public ManualImportDirectoryService(ManualImportDirectoryConfig config) {
        this.config = config;
    }

    @Override
    public void initialize() {
        // Users load before groups. Domains come only from the users pass, and the log below
        // reports the counts after both passes.
        loadUsersFromBytes();
        loadGroupsFromBytes();
        log.info("Manual import finished: {} users, {} groups, {} domains",
                users.size(),
                groups.size(),
                domains.size()
        );
    }

    // ===== Groups =====

    private void loadGroupsFromBytes() {
        // A null byte array means no groups file was given, so groups stays as it is.
        if (Objects.isNull(config.getGroupsCsvBytes())) {
            log.info("No groups CSV provided, skipping group import.");
            return;
        }

        byte[] bytes = config.getGroupsCsvBytes();
        log.info("Loading groups from CSV ({} bytes)", bytes.length);

        // setHeader with no names takes the column names from the first row, and
        // setSkipHeaderRecord keeps that row out of the records looped over below.
        CSVFormat csvFormat = CSVFormat.DEFAULT
                .builder()
                .setDelimiter(detectDelimiter(bytes))
                .setHeader()
                .setSkipHeaderRecord(true)
                .get();

        try (InputStreamReader reader = new InputStreamReader(
                new ByteArrayInputStream(bytes),
                StandardCharsets.UTF_8);
             CSVParser csvParser = CSVParser.parse(reader, csvFormat)) {

            for (CSVRecord csvRecord : csvParser) {
                try {
                    // csvRecord.get by name throws IllegalArgumentException when the header lacks
                    // that column, and the catch below turns this into a skipped row, so a file
                    // without an id column yields no groups.
                    String groupId = csvRecord.get(GroupAttributeType.ID.getValue());
                    if (StringUtils.isBlank(groupId)) {
                        log.warn("Skipping group record with missing ID. Record: {}", csvRecord);
                        continue;
                    }
                    // The first row with a given ID wins; a later duplicate is ignored without a
                    // warning, whatever its other columns hold.
                    if (groups.stream().noneMatch(g -> g.id().equalsIgnoreCase(groupId))) {
                        String memberIdsRaw = csvRecord.get(GroupAttributeType.MEMBER_IDS.getValue());
                        // Member IDs may be separated by commas or semicolons within one cell, and
                        // blanks are dropped, so " a; b,,c " gives [a, b, c] and an empty cell
                        // gives an empty list.
                        ArrayList<String> memberIds = StringUtils.isBlank(memberIdsRaw)
                                ? new ArrayList<>()
                                : new ArrayList<>(Arrays.stream(memberIdsRaw.split("[,;]"))
                                .map(String::trim)
                                .filter(StringUtils::isNotBlank)
                                .toList());

                        groups.add(new Group(
                                groupId,
                                csvRecord.get(GroupAttributeType.MAIL.getValue()),
                                csvRecord.get(GroupAttributeType.NAME.getValue()),
                                memberIds
                        ));
                    }
                } catch (IllegalArgumentException e) {
                    // Only this row is skipped; the loop goes on with the next record.
                    log.warn("Skipping malformed group record: {}. Error: {}", csvRecord.toString(), e.getMessage());
                }
            }

        } catch (IOException e) {
            // A read failure stops the whole import and propagates out of initialize as an
            // unchecked exception.
            throw new RuntimeException(e);
        }

        log.info("Loaded {} groups from CSV", groups.size());
    }

    // ===== User parsing =====

    private void loadUsersFromBytes() {
        if (Objects.isNull(config.getUsersCsvBytes())) {
            log.info("No users CSV provided, skipping user import.");
            return;
        }

        log.info("Loading users from CSV ({} bytes)", config.getUsersCsvBytes().length);

        // The users file gets its own delimiter detection, so the two files may use different
        // separators.
        CSVFormat csvFormat = CSVFormat.DEFAULT
                .builder()
                .setDelimiter(detectDelimiter(config.getUsersCsvBytes()))
                .setHeader()
                .setSkipHeaderRecord(true)
                .get();

        try (InputStreamReader reader = new InputStreamReader(
                new ByteArrayInputStream(config.getUsersCsvBytes()),
                StandardCharsets.UTF_8);
             CSVParser csvParser = CSVParser.parse(reader, csvFormat)) {

            for (CSVRecord csvRecord : csvParser) {
                try {
                    String userId = csvRecord.get(AttributeType.ID.getValue());
                    String userEmail = csvRecord.get(AttributeType.MAIL.getValue());

                    // Both ID and email are required; when both are blank, the warning names only
                    // the missing ID.
                    if (StringUtils.isBlank(userId) || StringUtils.isBlank(userEmail)) {
                        log.warn("Skipping record with missing user ID or email: {}. Record: {}",
                                StringUtils.isBlank(userId) ? "Missing ID" : "Missing Email",
                                csvRecord
                        );
                        continue;
                    }

                    // Every column read with csvRecord.get must appear in the header or the row is
                    // skipped, while columns read through optional may be absent and become "".
                    User user = User.builder()
                            .id(userId)
                            .email(userEmail)
                            .firstName(csvRecord.get(AttributeType.FIRST_NAME.getValue()))
                            .lastName(csvRecord.get(AttributeType.LAST_NAME.getValue()))
                            .displayName(csvRecord.get(AttributeType.DISPLAY_NAME.getValue()))
                            .notes(csvRecord.get(AttributeType.NOTES.getValue()))
                            .phoneNumber(csvRecord.get(AttributeType.PHONE_NUMBER.getValue()))
                            .mobileNumber(csvRecord.get(AttributeType.MOBILE_NUMBER.getValue()))
                            .streetAddress(csvRecord.get(AttributeType.STREET_ADDRESS.getValue()))
                            .city(csvRecord.get(AttributeType.CITY.getValue()))
                            .postalCode(csvRecord.get(AttributeType.POSTAL_CODE.getValue()))
                            .country(csvRecord.get(AttributeType.COUNTRY.getValue()))
                            .jobTitle(csvRecord.get(AttributeType.JOB_TITLE.getValue()))
                            .department(csvRecord.get(AttributeType.DEPARTMENT.getValue()))
                            .company(csvRecord.get(AttributeType.COMPANY.getValue()))
                            .employeeId(csvRecord.get(AttributeType.EMPLOYEE_ID.getValue()))
                            .middleInitial(optional(csvRecord, AttributeType.MIDDLE_INITIAL))
                            .description(optional(csvRecord, AttributeType.DESCRIPTION))
                            .homePhone(optional(csvRecord, AttributeType.HOME_PHONE))
                            .pager(optional(csvRecord, AttributeType.PAGER))
                            .faxNumber(optional(csvRecord, AttributeType.FAX_NUMBER))
                            .office(optional(csvRecord, AttributeType.OFFICE))
                            .state(optional(csvRecord, AttributeType.STATE))
                            .photo(csvRecord.get(AttributeType.PHOTO.getValue()))
                            .build();

                    // A user whose ID is already present, ignoring case, is not added, but its
                    // email domain is still recorded below.
                    if (users.stream().noneMatch(u -> u.id().equalsIgnoreCase(user.id()))) {
                        users.add(user);
                    }

                    String domainName = MailAddress.from(userEmail).getDomain();
                    if (domains.stream().noneMatch(d -> d.name().equalsIgnoreCase(domainName))) {
                        domains.add(new Domain(domainName, domainName));
                    }

                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException raised while building the user or its domain
                    // skips only the rest of this row; a user already added for it stays in the
                    // list.
                    log.warn("Skipping malformed record: {}. Error: {}", csvRecord.toString(), e.getMessage());
                }
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        log.info("Loaded {} users and {} domains from CSV", users.size(), domains.size());
    }

    @Override
    public List<User> getAllUsers() {
        // Returns the list that initialize filled, which is empty if initialize has not run or no
        // users CSV was given.
        return users;
    }

    @Override
    public List<Group> getAllGroups() {
        return groups;
    }

    @Override
    public List<Domain> getAllDomains() {
        return domains;
    }

    @Override
    public List<Alias> getAliasesForEmail(String email) {
        // This import never loads aliases, so every email gets an empty list.
        return List.of();
    }

    @Override
    public DirectoryConnectionResult testConnection() {
        // Success depends only on at least one user having been loaded. Groups and domains are not
        // checked, and before initialize this reports failure.
        return users.isEmpty()
                ? DirectoryConnectionResult.failure("No users loaded from CSV import")
                : DirectoryConnectionResult.success("CSV import loaded " + users.size() + " users");
    }

    @Override
    public void close() {
        // Nothing to close for in-memory lists.
    }

    /**
     * Chooses between comma and semicolon by counting each in the header row read with the
     * default comma format. Semicolon wins ties and is also returned for null or empty input. For
     * example, a count of 3 commas to 5 semicolons gives ';'.
     */
    private char detectDelimiter(byte[] bytes) {
        final char COMMA = ',';
        final char SEMICOLON = ';';
        // Semicolon is the fallback for empty input, for read errors and for a header with no
        // commas.
        char detected = SEMICOLON;

        if (Objects.isNull(bytes) || bytes.length == 0) {
            return detected;
        }

        // The header is parsed with the default comma delimiter. A comma-separated header
        // therefore splits into several names, while a semicolon-separated one stays a single name
        // that still holds its semicolons.
        CSVFormat csvFormat = CSVFormat.DEFAULT
                .builder()
                .setHeader()
                .setSkipHeaderRecord(true)
                .get();

        try (InputStreamReader reader = new InputStreamReader(
                new ByteArrayInputStream(bytes),
                StandardCharsets.UTF_8);
             CSVParser parser = CSVParser.parse(reader, csvFormat)) {

            HashMap<Character, Integer> delimiterCount = new HashMap<>();
            delimiterCount.put(COMMA, 0);
            delimiterCount.put(SEMICOLON, 0);

            Iterator<CSVRecord> iterator = parser.iterator();
            // Counting runs only when at least one data row follows the header. A header-only file
            // keeps both counts at 0 and so returns semicolon.
            if (iterator.hasNext()) {
                // Rejoining the names with commas restores one comma per column boundary.
                // "id,mail,name" counts 2 commas and 0 semicolons, while "id;mail;name" is a
                // single name holding 2 semicolons.
                String firstRow = String.join(String.valueOf(COMMA), parser.getHeaderNames());

                // Every comma and semicolon in the header row is counted.
                for (char c : firstRow.toCharArray()) {
                    if (c == COMMA || c == SEMICOLON) {
                        delimiterCount.put(c, delimiterCount.get(c) + 1);
                    }
                }
            }

            // Commas must strictly outnumber semicolons to win.
            detected = (delimiterCount.get(COMMA) > delimiterCount.get(SEMICOLON)) ? COMMA : SEMICOLON;
            log.info("Detected CSV delimiter '{}'", detected);

        } catch (IOException ex) {
            // A read error is logged rather than thrown, and the semicolon fallback is returned.
            log.error("Error reading file for delimiter detection: {}", ex.getMessage(), ex);
            log.info("Using default delimiter '{}'", detected);
        }

        return detected;
    }

    @Getter
    @AllArgsConstructor
    public enum GroupAttributeType {
        ID("id"),
        NAME("name"),
        MAIL("mail"),
        MEMBER_IDS("member_ids");

        private final String value;
    }

    @Getter
    @AllArgsConstructor
    public enum AttributeType {
        ID("id"),
        MAIL("mail"),
        FIRST_NAME("first_name"),
        LAST_NAME("last_name"),
        DISPLAY_NAME("display_name"),
        NOTES("notes"),
        PHONE_NUMBER("phone_number"),
        MOBILE_NUMBER("mobile_number"),
        STREET_ADDRESS("street_address"),
        CITY("city"),
        POSTAL_CODE("postal_code"),
        COUNTRY("country"),
        JOB_TITLE("job_title"),
        DEPARTMENT("department"),
        COMPANY("company"),
        EMPLOYEE_ID("employee_id"),
        MIDDLE_INITIAL("middle_initial"),
        DESCRIPTION("description"),
        HOME_PHONE("home_phone"),
        PAGER("pager"),
        FAX_NUMBER("fax_number"),
        OFFICE("office"),
        STATE("state"),
        PHOTO("photo");

        private final String value;
    }

    // Returns the value of an optional column, or "" if the column is absent from the CSV.
    private static String optional(CSVRecord csvRecord, AttributeType type) {
        return csvRecord.isMapped(type.getValue()) ? csvRecord.get(type.getValue()) : "";
    }
}
