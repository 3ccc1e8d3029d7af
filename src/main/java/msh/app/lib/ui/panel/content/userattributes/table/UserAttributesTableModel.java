/*
 * Lays out a single user's attributes as rows of name and value, with one row for each entry in
 * the fixed ATTRIBUTES list rather than one row for each user. Each entry pairs a label taken from
 * a UserAttributeType placeholder with an accessor that reads the matching field from
 * UserAttributes. setUsersAttributes swaps the displayed user and fires a data change, so the
 * table asks getRowCount and getValueAt again. While no user is set, the table is empty.
 */
package msh.app.lib.ui.panel.content.userattributes.table;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.userattributes.UserAttributeType;
import msh.app.lib.userattributes.UserAttributes;
import msh.lib.base.helpers.StringHelper;

public class UserAttributesTableModel extends AbstractTableModel
{
    /**
     * This array also sets the column count, so a name added here adds a column that getValueAt
     * fills with StringHelper.empty() until a case is added for it.
     */
    public static final String[] COLUMN_NAMES = {"Attribute Name", "Attribute Value"};

    /**
     * Row order follows this list: row 0 is the ID entry, row 1 the MAIL entry, and so on through
     * STATE as row 23, 24 rows in all.
     */
    private static final List<AttributeEntryUI> ATTRIBUTES = List.of
            (
                    new AttributeEntryUI(UserAttributeType.ID.getPlaceholder(),
                            UserAttributes::id),
                    new AttributeEntryUI(UserAttributeType.MAIL.getPlaceholder(),
                            UserAttributes::email),
                    new AttributeEntryUI(UserAttributeType.FIRST_NAME.getPlaceholder(),
                            UserAttributes::firstName),
                    new AttributeEntryUI(UserAttributeType.LAST_NAME.getPlaceholder(),
                            UserAttributes::lastName),
                    new AttributeEntryUI(UserAttributeType.DISPLAY_NAME.getPlaceholder(),
                            UserAttributes::displayName),
                    new AttributeEntryUI(UserAttributeType.PHOTO.getPlaceholder(),
                            UserAttributes::photo),
                    new AttributeEntryUI(UserAttributeType.NOTES.getPlaceholder(),
                            UserAttributes::notes),

                    new AttributeEntryUI(UserAttributeType.PHONE_NUMBER.getPlaceholder(),
                            UserAttributes::phoneNumber),
                    new AttributeEntryUI(UserAttributeType.MOBILE_NUMBER.getPlaceholder(),
                            UserAttributes::mobileNumber),
                    new AttributeEntryUI(UserAttributeType.STREET_ADDRESS.getPlaceholder(),
                            UserAttributes::streetAddress),
                    new AttributeEntryUI(UserAttributeType.CITY.getPlaceholder(),
                            UserAttributes::city),
                    new AttributeEntryUI(UserAttributeType.POSTAL_CODE.getPlaceholder(),
                            UserAttributes::postalCode),
                    new AttributeEntryUI(UserAttributeType.COUNTRY.getPlaceholder(),
                            UserAttributes::country),
                    new AttributeEntryUI(UserAttributeType.JOB_TITLE.getPlaceholder(),
                            UserAttributes::jobTitle),
                    new AttributeEntryUI(UserAttributeType.DEPARTMENT.getPlaceholder(),
                            UserAttributes::department),
                    new AttributeEntryUI(UserAttributeType.COMPANY.getPlaceholder(),
                            UserAttributes::company),
                    new AttributeEntryUI(UserAttributeType.EMPLOYEE_ID.getPlaceholder(),
                            UserAttributes::employeeId),
                    new AttributeEntryUI(UserAttributeType.MIDDLE_INITIAL.getPlaceholder(),
                            UserAttributes::middleInitial),
                    new AttributeEntryUI(UserAttributeType.DESCRIPTION.getPlaceholder(),
                            UserAttributes::description),
                    new AttributeEntryUI(UserAttributeType.HOME_PHONE.getPlaceholder(),
                            UserAttributes::homePhone),
                    new AttributeEntryUI(UserAttributeType.PAGER.getPlaceholder(),
                            UserAttributes::pager),
                    new AttributeEntryUI(UserAttributeType.FAX_NUMBER.getPlaceholder(),
                            UserAttributes::faxNumber),
                    new AttributeEntryUI(UserAttributeType.OFFICE.getPlaceholder(),
                            UserAttributes::office),
                    new AttributeEntryUI(UserAttributeType.STATE.getPlaceholder(),
                            UserAttributes::state)
            );

    /**
     * The name is the text shown in column 0, and the accessor is applied to the current user to
     * produce column 1.
     */
    private record AttributeEntryUI(String name, Function<UserAttributes, String> accessor)
    {
    }

    private UserAttributes userAttributes;

    @Override
    public int getRowCount()
    {
        // The result is either zero or the full 24; no row is hidden when a particular attribute
        // is null or blank.
        return Objects.isNull(userAttributes) ? 0 : ATTRIBUTES.size();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if (Objects.isNull(userAttributes))
        {
            return null;
        }

        // rowIndex must lie between 0 and 23, which holds while the table only asks for rows below
        // getRowCount.
        AttributeEntryUI entry = ATTRIBUTES.get(rowIndex);

        return switch (columnIndex)
        {
            case 0 ->
                entry.name();

            // Example: for row 1 this calls email() on the current user; with JTable's default
            // renderer a null result shows as an empty cell.
            case 1 ->
                entry.accessor().apply(userAttributes);

            default ->
                StringHelper.empty();
        };
    }

    public void setUsersAttributes(UserAttributes userAttributes)
    {
        // Passing null clears the table, since getRowCount then returns zero.
        this.userAttributes = userAttributes;
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int column)
    {
        // This indexes the array directly, so column must be 0 or 1.
        return COLUMN_NAMES[column];
    }
}
