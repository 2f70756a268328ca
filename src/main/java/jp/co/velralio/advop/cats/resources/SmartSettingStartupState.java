/*
 * Reads a nested key/value map, held in the inherited data field, into typed values: three int
 * fields at the top level and seven nested sections, each wrapped in its own static nested class.
 * Every getter checks that its key holds the expected Java type (Double for numbers, String for
 * text, HashMap for sections) and throws NoSuchValueException otherwise, so callers must handle a
 * missing or mistyped value for each field they read. A section getter passes the nested map to a
 * new wrapper, whose getters reuse the two private static helpers on that nested map. The mail and
 * fax sections also turn their detail.array list into PrivatePrm wrappers.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.cats.utils.CastUtils;

/**
 * SmartSettingStartupState
 */
public class SmartSettingStartupState extends ResourceMap {
    private static final long serialVersionUID = 1L;
    /**
     * Top-level keys of the data map; section keys must map to a HashMap and numeric keys to a
     * Double, or the matching getter throws.
     */
    private static final String KEY_FAX_INFO        = "fax_info";
    private static final String KEY_STATE_CHANGE_REASON = "state_change_reason";
    private static final String KEY_FOLDER_AUTH_INFO = "folder_auth_info";
    private static final String KEY_DISP_KIND       = "disp_kind";
    private static final String KEY_FOLDER_INFO     = "folder_info";
    private static final String KEY_MAIL_INFO       = "mail_info";
    private static final String KEY_ENTRY_INFO      = "entry_info";
    private static final String KEY_DISP_STATE      = "disp_state";
    private static final String KEY_INFO            = "info";
    private static final String KEY_DEST_INFO       = "dest_info";

    /**
     * Passes the map to ResourceMap, whose data field every getter in this class reads.
     */
    public SmartSettingStartupState(HashMap<String, Object> data) {
        super(data);
    }

    /**
     * Shared by the outer class and every nested wrapper, each passing its own data map; because
     * it is a static member of the outer class, the nested classes can call it although it is
     * private. Only a Double passes the check, so an Integer, Long, String, null value or absent
     * key throws NoSuchValueException naming the key. The conversion truncates toward zero (3.9
     * gives 3, -2.7 gives -2), and values beyond the int range clamp to Integer.MAX_VALUE or
     * Integer.MIN_VALUE.
     */
    private static int getIntValue(HashMap<String, Object> data, String key) throws NoSuchValueException{
        if (data == null) {
            throw new NoSuchValueException("data is nothing.");
        } else if (!(data.get(key) instanceof Double)) {
            throw new NoSuchValueException(key + " is nothing.");
        }
        return ((Double) CastUtils.automaticCast(data.get(key))).intValue();
    }

    /**
     * Returns the simple name without package, "SmartSettingStartupState", while TrayState and the
     * Unit classes use Class.toString.
     */
    public static String getResourceName() {
        return SmartSettingStartupState.class.getSimpleName();
    }

    /**
     * Same contract as getIntValue but requires a String. A null value fails the instanceof test,
     * so an entry explicitly set to null is reported exactly like a missing key; an empty string
     * passes and is returned unchanged.
     */
    private static String getStringValue(HashMap<String, Object> data, String key) throws NoSuchValueException{
        if (data == null) {
            throw new NoSuchValueException("data is nothing.");
        } else if (!(data.get(key) instanceof String)) {
            throw new NoSuchValueException(key + " is nothing.");
        }
        return (String) data.get(key);
    }

    /**
     * All seven section getters follow this pattern: reject a null map, require the key to hold a
     * HashMap, then wrap it. A new wrapper is built on every call.
     */
    public DestInfo getDestInfo() throws NoSuchValueException {
        if (data == null) {
            throw new NoSuchValueException("data is nothing.");
        } else if (!(data.get(KEY_DEST_INFO) instanceof HashMap<?, ?>)) {
            throw new NoSuchValueException(KEY_DEST_INFO + " is nothing.");
        }
        // automaticCast is reached only after the instanceof check has passed.
        HashMap<?, ?> castObject = (HashMap<?, ?>) CastUtils.automaticCast(data.get(KEY_DEST_INFO));
        // The cast to HashMap<String, Object> is unchecked because generic types are erased, so
        // the nested map's key and value types are not verified here.
        @SuppressWarnings("unchecked")
        HashMap<String, Object> genericTypeObject = (HashMap<String, Object>) HashMap.class.cast(castObject);
        return new DestInfo(genericTypeObject);
    }

    /**
     * Reads the top-level disp_kind; Info.getDispKind reads a key of the same name inside the info
     * section, and the two values are independent.
     */
    public int getDispKind() throws NoSuchValueException{
        return getIntValue(data, KEY_DISP_KIND);
    }

    public int getDispState() throws NoSuchValueException{
        return getIntValue(data, KEY_DISP_STATE);
    }

    /**
     * An entry_info holding an empty HashMap still passes these checks and yields a wrapper whose
     * getters all throw.
     */
    public EntryInfo getEntryInfo() throws NoSuchValueException {
        if (data == null) {
            throw new NoSuchValueException("data is nothing.");
        } else if (!(data.get(KEY_ENTRY_INFO) instanceof HashMap<?, ?>)) {
            throw new NoSuchValueException(KEY_ENTRY_INFO + " is nothing.");
        }
        HashMap<?, ?> castObject = (HashMap<?, ?>) CastUtils.automaticCast(data.get(KEY_ENTRY_INFO));
        @SuppressWarnings("unchecked")
        HashMap<String, Object> genericTypeObject = (HashMap<String, Object>) HashMap.class.cast(castObject);
        return new EntryInfo(genericTypeObject);
    }

    public FaxInfo getFaxInfo() throws NoSuchValueException {
        if (data == null) {
            throw new NoSuchValueException("data is nothing.");
        } else if (!(data.get(KEY_FAX_INFO) instanceof HashMap<?, ?>)) {
            throw new NoSuchValueException(KEY_FAX_INFO + " is nothing.");
        }
        HashMap<?, ?> castObject = (HashMap<?, ?>) CastUtils.automaticCast(data.get(KEY_FAX_INFO));
        @SuppressWarnings("unchecked")
        HashMap<String, Object> genericTypeObject = (HashMap<String, Object>) HashMap.class.cast(castObject);
        return new FaxInfo(genericTypeObject);
    }

    public FolderAuthInfo getFolderAuthInfo() throws NoSuchValueException {
        if (data == null) {
            throw new NoSuchValueException("data is nothing.");
        } else if (!(data.get(KEY_FOLDER_AUTH_INFO) instanceof HashMap<?, ?>)) {
            throw new NoSuchValueException(KEY_FOLDER_AUTH_INFO + " is nothing.");
        }
        HashMap<?, ?> castObject = (HashMap<?, ?>) CastUtils.automaticCast(data.get(KEY_FOLDER_AUTH_INFO));
        @SuppressWarnings("unchecked")
        HashMap<String, Object> genericTypeObject = (HashMap<String, Object>) HashMap.class.cast(castObject);
        return new FolderAuthInfo(genericTypeObject);
    }

    public FolderInfo getFolderInfo() throws NoSuchValueException {
        if (data == null) {
            throw new NoSuchValueException("data is nothing.");
        } else if (!(data.get(KEY_FOLDER_INFO) instanceof HashMap<?, ?>)) {
            throw new NoSuchValueException(KEY_FOLDER_INFO + " is nothing.");
        }
        HashMap<?, ?> castObject = (HashMap<?, ?>) CastUtils.automaticCast(data.get(KEY_FOLDER_INFO));
        @SuppressWarnings("unchecked")
        HashMap<String, Object> genericTypeObject = (HashMap<String, Object>) HashMap.class.cast(castObject);
        return new FolderInfo(genericTypeObject);
    }

    public Info getInfo() throws NoSuchValueException {
        if (data == null) {
            throw new NoSuchValueException("data is nothing.");
        } else if (!(data.get(KEY_INFO) instanceof HashMap<?, ?>)) {
            throw new NoSuchValueException(KEY_INFO + " is nothing.");
        }
        HashMap<?, ?> castObject = (HashMap<?, ?>) CastUtils.automaticCast(data.get(KEY_INFO));
        @SuppressWarnings("unchecked")
        HashMap<String, Object> genericTypeObject = (HashMap<String, Object>) HashMap.class.cast(castObject);
        return new Info(genericTypeObject);
    }

    public MailInfo getMailInfo() throws NoSuchValueException {
        if (data == null) {
            throw new NoSuchValueException("data is nothing.");
        } else if (!(data.get(KEY_MAIL_INFO) instanceof HashMap<?, ?>)) {
            throw new NoSuchValueException(KEY_MAIL_INFO + " is nothing.");
        }
        HashMap<?, ?> castObject = (HashMap<?, ?>) CastUtils.automaticCast(data.get(KEY_MAIL_INFO));
        @SuppressWarnings("unchecked")
        HashMap<String, Object> genericTypeObject = (HashMap<String, Object>) HashMap.class.cast(castObject);
        return new MailInfo(genericTypeObject);
    }

    /**
     * There is no default: an absent state_change_reason throws NoSuchValueException rather than
     * returning zero.
     */
    public int getStateChangeReason() throws NoSuchValueException{
        return getIntValue(data, KEY_STATE_CHANGE_REASON);
    }

    /**
     * Fixed to false for this resource; UnitSetInfo overrides the same method to return true.
     */
    @Override
    public boolean isSticky() {
        return false;
    }

    /**
     * Prints only the simple class name and none of the map contents, so fields such as pwd or
     * password never appear in its output.
     */
    @Override
        public String toString() {
        return SmartSettingStartupState.class.getSimpleName();
    }

    /**
     * private_prm
     */
    public static class PrivatePrm extends ResourceMap {
        /**
         * Wraps one element of a detail.array list; MailInfo.getDetail and FaxInfo.getDetail keep
         * an element only when getPrivatePrm succeeds on it.
         */
        private static final long serialVersionUID = 1L;
        private static final String KEY_PRIVATE_PRM = "private_prm";

        public PrivatePrm(HashMap<String, Object> data) {
            super(data);
        }

        /**
         * Requires private_prm to be a Double; for example 5.0 gives 5.
         */
        public int getPrivatePrm() throws NoSuchValueException{
            return getIntValue(data, KEY_PRIVATE_PRM);
        }
    }

    /**
     * dest_info
     */
    public static class DestInfo extends ResourceMap {
        /**
         * Wraps the dest_info section and exposes only its numeric value entry.
         */
        private static final long serialVersionUID = 1L;
        private static final String KEY_VALUE = "value";

        public DestInfo(HashMap<String, Object> data) {
            super(data);
        }

        public int getValue() throws NoSuchValueException {
            return getIntValue(data, KEY_VALUE);
        }
    }

    /*
     * entry_info
     */
    public static class EntryInfo extends ResourceMap {
        /**
         * Wraps entry_info. The id, type, index, line type and priority entries are read as ints
         * backed by a Double, while the name fields and serial_user_id must be Strings, so a
         * numeric serial_user_id throws instead of being converted.
         */
        private static final long serialVersionUID = 1L;
        private static final String KEY_DISPLAY_NAME = "display_name";
        private static final String KEY_ENTRY_ID = "entry_id";
        private static final String KEY_ENTRY_TYPE = "entry_type";
        private static final String KEY_INDEX = "index";
        private static final String KEY_LINE_TYPE = "line_type";
        private static final String KEY_NAME = "name";
        private static final String KEY_PHONETIC_NAME = "phonetic_name";
        private static final String KEY_PRIORITY = "priority";
        private static final String KEY_SERIAL_USER_ID = "serial_user_id";

        public EntryInfo(HashMap<String, Object> data) {
            super(data);
        }

        public String getDisplayName() throws NoSuchValueException{
            return getStringValue(data, KEY_DISPLAY_NAME);
        }

        public int getEntryId() throws NoSuchValueException{
            return getIntValue(data, KEY_ENTRY_ID);
        }

        public int getEntryType() throws NoSuchValueException{
            return getIntValue(data, KEY_ENTRY_TYPE);
        }

        public int getIndex() throws NoSuchValueException{
            return getIntValue(data, KEY_INDEX);
        }

        public int getLineType() throws NoSuchValueException{
            return getIntValue(data, KEY_LINE_TYPE);
        }

        public String getName() throws NoSuchValueException{
            return getStringValue(data, KEY_NAME);
        }

        public String getPhoneticName() throws NoSuchValueException{
            return getStringValue(data, KEY_PHONETIC_NAME);
        }

        public int getPriority() throws NoSuchValueException{
            return getIntValue(data, KEY_PRIORITY);
        }

        public String getSerialUserId() throws NoSuchValueException{
            return getStringValue(data, KEY_SERIAL_USER_ID);
        }
    }


    //mail_info
    public static class MailInfo extends ResourceMap {
        /**
         * Wraps mail_info; its detail entry is a map whose array entry holds the PrivatePrm
         * elements.
         */
        private static final long serialVersionUID = 1L;
        private static final String KEY_ADDRESS     = "address";
        private static final String KEY_DETAIL      = "detail";
        private static final String KEY_DIRECT_SMTP = "direct_smtp";
        private static final String KEY_ARRAY = "array";

        public MailInfo(HashMap<String, Object> data) {
            super(data);
        }

        public String getAddress() throws NoSuchValueException{
            return getStringValue(data, KEY_ADDRESS);
        }

        /**
         * Expects detail to be a Map of any class, unlike the HashMap the section getters demand,
         * whose array entry is a List of HashMaps. Any element whose private_prm is missing or not
         * a Double is skipped rather than failing the call. For example, an array of three maps in
         * which only the second lacks private_prm returns a list of two in their original order,
         * and an empty array returns an empty list.
         */
        public List<PrivatePrm> getDetail() throws NoSuchValueException {
            if (data == null) {
                throw new NoSuchValueException("data is nothing.");
            } else if (!(data.get(KEY_DETAIL) instanceof Map<?, ?>)) {
                throw new NoSuchValueException(KEY_DETAIL + " is nothing.");
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> detailMap = (Map<String, Object>) CastUtils.automaticCast(data.get(KEY_DETAIL));
            if (detailMap == null) {
                return null;
            } else if (!(detailMap.get(KEY_ARRAY) instanceof List<?>)) {
                throw new NoSuchValueException(KEY_ARRAY + " is nothing.");
            }

            @SuppressWarnings("unchecked")
            List<HashMap<String, Object>> arrayList = (List<HashMap<String, Object>>) CastUtils.automaticCast(detailMap.get(KEY_ARRAY));
            if (arrayList == null) {
                throw new NoSuchValueException("array_array is nothing.");
            }

            // The result is a new ArrayList, so a caller can add to or remove from it without
            // touching the stored array.
            List<PrivatePrm> list = new ArrayList<>();
            // The loop casts each element to HashMap as it assigns it, so an element of another
            // type stops the loop with ClassCastException, not NoSuchValueException.
            for (HashMap<String, Object> hash : arrayList) {
                PrivatePrm privatePrm = new PrivatePrm(hash);
                try {
                    // Used only as a probe: the returned value is discarded and the whole wrapper
                    // is kept.
                    privatePrm.getPrivatePrm();
                } catch (NoSuchValueException e) {
                    continue;
                }
                list.add(privatePrm);
            }
            return list;
        }

        public int getDirectSmtp() throws NoSuchValueException{
            return getIntValue(data, KEY_DIRECT_SMTP);
        }
    }

    //fax_info
    public static class FaxInfo extends ResourceMap {
        /**
         * Wraps fax_info. Its text entries (pwd, sep, sid, sub, sub_address, uui, address) must be
         * Strings, and only exp_tx_mode is numeric.
         */
        private static final long serialVersionUID = 1L;
        private static final String KEY_PWD         = "pwd";
        private static final String KEY_EXP_TX_MODE = "exp_tx_mode";
        private static final String KEY_SEP         = "sep";
        private static final String KEY_SID         = "sid";
        private static final String KEY_SUB_ADDRESS = "sub_address";
        private static final String KEY_UUI         = "uui";
        private static final String KEY_SUB         = "sub";
        private static final String KEY_DETAIL      = "detail";
        private static final String KEY_ADDRESS = "address";
        private static final String KEY_ARRAY = "array";

        public FaxInfo(HashMap<String, Object> data) {
            super(data);
        }

        public String getAddress() throws NoSuchValueException{
            return getStringValue(data, KEY_ADDRESS);
        }

        /**
         * Same checks, filtering and result as MailInfo.getDetail, applied to the fax section's
         * own detail map.
         */
        public List<PrivatePrm> getDetail() throws NoSuchValueException {
            if (data == null) {
                throw new NoSuchValueException("data is nothing.");
            } else if (!(data.get(KEY_DETAIL) instanceof Map<?, ?>)) {
                throw new NoSuchValueException(KEY_DETAIL + " is nothing.");
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> detailMap = (Map<String, Object>) CastUtils.automaticCast(data.get(KEY_DETAIL));
            if (detailMap == null) {
                return null;
            } else if (!(detailMap.get(KEY_ARRAY) instanceof List<?>)) {
                throw new NoSuchValueException(KEY_ARRAY + " is nothing.");
            }

            @SuppressWarnings("unchecked")
            List<HashMap<String, Object>> arrayList = (List<HashMap<String, Object>>) CastUtils.automaticCast(detailMap.get(KEY_ARRAY));
            if (arrayList == null) {
                throw new NoSuchValueException("array_array is nothing.");
            }

            List<PrivatePrm> list = new ArrayList<>();
            for (HashMap<String, Object> hash : arrayList) {
                PrivatePrm privatePrm = new PrivatePrm(hash);
                try {
                    privatePrm.getPrivatePrm();
                } catch (NoSuchValueException e) {
                    continue;
                }
                list.add(privatePrm);
            }
            return list;
        }

        public int getExpTxMode() throws NoSuchValueException{
            return getIntValue(data, KEY_EXP_TX_MODE);
        }

        public String getPwd() throws NoSuchValueException{
            return getStringValue(data, KEY_PWD);
        }

        public String getSep() throws NoSuchValueException{
            return getStringValue(data, KEY_SEP);
        }

        public String getSid() throws NoSuchValueException{
            return getStringValue(data, KEY_SID);
        }

        public String getSub() throws NoSuchValueException{
            return getStringValue(data, KEY_SUB);
        }

        public String getSubAddress() throws NoSuchValueException{
            return getStringValue(data, KEY_SUB_ADDRESS);
        }

        public String getUui() throws NoSuchValueException{
            return getStringValue(data, KEY_UUI);
        }
    }

    //folder_auth_info
    public static class FolderAuthInfo extends ResourceMap {
        /**
         * Wraps folder_auth_info; folder_select is numeric, while user_id and password must be
         * Strings.
         */
        private static final long serialVersionUID = 1L;
        private static final String KEY_PASSWORD = "password";
        private static final String KEY_FOLDER_SELECT = "folder_select";
        private static final String KEY_USER_ID = "user_id";

        public FolderAuthInfo(HashMap<String, Object> data) {
            super(data);
        }

        public int getFolderSelect() throws NoSuchValueException{
            return getIntValue(data, KEY_FOLDER_SELECT);
        }

        public String getPassword() throws NoSuchValueException{
            return getStringValue(data, KEY_PASSWORD);
        }

        public String getUserId() throws NoSuchValueException{
            return getStringValue(data, KEY_USER_ID);
        }
    }

    /*
     * folder_info
     */
    public static class FolderInfo extends ResourceMap{
        /**
         * Wraps folder_info. port, folder_type and ftp_char_code are read as ints, so a port
         * stored as text throws NoSuchValueException.
         */
        private static final long serialVersionUID = 1L;
        private static final String KEY_FTP_SERVER = "ftp_server";
        private static final String KEY_FTP_PATH = "ftp_path";
        private static final String KEY_FTP_CHAR_CODE = "ftp_char_code";
        private static final String KEY_FOLDER_TYPE = "folder_type";
        private static final String KEY_SMB_PATH = "smb_path";
        private static final String KEY_PORT = "port";

        public FolderInfo(HashMap<String, Object> data) {
            super(data);
        }

        public int getFolderType() throws NoSuchValueException{
            return getIntValue(data, KEY_FOLDER_TYPE);
        }

        public int getFtpCharCode() throws NoSuchValueException{
            return getIntValue(data, KEY_FTP_CHAR_CODE);
        }

        public String getFtpPath() throws NoSuchValueException{
            return getStringValue(data, KEY_FTP_PATH);
        }

        public String getFtpServer() throws NoSuchValueException{
            return getStringValue(data, KEY_FTP_SERVER);
        }

        /**
         * Truncation applies and no range check is made, so 70000.0 is returned as 70000.
         */
        public int getPort() throws NoSuchValueException{
            return getIntValue(data, KEY_PORT);
        }

        public String getSmbPath() throws NoSuchValueException{
            return getStringValue(data, KEY_SMB_PATH);
        }
    }

    /*
     * info
     */
    public static class Info extends ResourceMap {
        /**
         * Wraps the info section; its three entries are all read as ints.
         */
        private static final long serialVersionUID = 1L;
        private static final String KEY_APLI_ID = "apli_id";
        private static final String KEY_DISP_KIND = "disp_kind";
        private static final String KEY_SERVICE_ID = "service_id";

        public Info(HashMap<String, Object> data) {
            super(data);
        }

        public int getApliId() throws NoSuchValueException{
            return getIntValue(data, KEY_APLI_ID);
        }

        public int getDispKind() throws NoSuchValueException{
            return getIntValue(data, KEY_DISP_KIND);
        }

        public int getServiceId() throws NoSuchValueException{
            return getIntValue(data, KEY_SERVICE_ID);
        }
    }
}
