/*
 * Holds a certification result: status and failure reason, the user name as a list of byte
 * entries, an address, per-function limit values, billing strings and a list of SDK limit entries.
 * Most numeric fields are boxed Integers that their getters unbox to int, so a field left null
 * throws NullPointerException on read; getCer_kind and getChar_code return the boxed value and may
 * give null. Only cer_kind and char_code have setters. toString masks the user name and billing
 * fields, and the nested inner classes model the byte list, SDK entries and an admin template
 * structure.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.ArrayList;
import java.util.List;

public class AuthCerStateInfo extends Resource {
  public static final int CER_OK = 1;
  
  public static final int CER_NG = 0;
  
  public static final int CER_KIND_EQ = 1;
  
  public static final int CER_KIND_NORMAL = 0;
  
  private Integer cer_stat;
  
  private Integer ng_reason;
  
  private Integer char_code;
  
  private UserNameByteList usr_name;
  
  private String usr_address;
  
  private Integer cer_kind;
  
  private Integer limit_func_sys;
  
  private Integer limit_func_copy;
  
  private Integer limit_func_fax;
  
  private Integer limit_func_printer;
  
  private Integer limit_func_scan;
  
  private Integer limit_func_docbox;
  
  private Integer limit_func_browser;
  
  private Integer limit_func_sdk1;
  
  private Integer limit_func_sdk2;
  
  private Integer limit_func_sdk3;
  
  private Integer ticket_exist;
  
  private String billing_code;
  
  private String billing_code_label;
  
  private SdkjList limit_func_sdkj_list;
  
  /**
   * A primitive double, so it reads as 0.0 when never assigned rather than null.
   */
  private double entry_id;
  
  public static String getResourceName() {
    return AuthCerStateInfo.class.getSimpleName();
  }
  
  public String getBilling_code() {
    return this.billing_code;
  }
  
  public String getBilling_code_label() {
    return this.billing_code_label;
  }
  
  public Integer getCer_kind() {
    return this.cer_kind;
  }
  
  /**
   * Unboxes cer_stat; a null field throws NullPointerException, the same for each int-returning
   * limit getter below.
   */
  public int getCer_stat() {
    return this.cer_stat.intValue();
  }
  
  public Integer getChar_code() {
    return this.char_code;
  }
  
  public double getEntry_id() {
    return this.entry_id;
  }
  
  public int getLimit_func_browser() {
    return this.limit_func_browser.intValue();
  }
  
  public int getLimit_func_copy() {
    return this.limit_func_copy.intValue();
  }
  
  public int getLimit_func_docbox() {
    return this.limit_func_docbox.intValue();
  }
  
  public int getLimit_func_fax() {
    return this.limit_func_fax.intValue();
  }
  
  public int getLimit_func_printer() {
    return this.limit_func_printer.intValue();
  }
  
  public int getLimit_func_scan() {
    return this.limit_func_scan.intValue();
  }
  
  public int getLimit_func_sdk1() {
    return this.limit_func_sdk1.intValue();
  }
  
  public int getLimit_func_sdk2() {
    return this.limit_func_sdk2.intValue();
  }
  
  public int getLimit_func_sdk3() {
    return this.limit_func_sdk3.intValue();
  }
  
  public int getLimit_func_sys() {
    return this.limit_func_sys.intValue();
  }
  
  public int getNg_reason() {
    return this.ng_reason.intValue();
  }
  
  /**
   * Named differently from its field limit_func_sdkj_list; returns that field and may return null.
   */
  public SdkjList getSdkjList() {
    return this.limit_func_sdkj_list;
  }
  
  public int getTicket_exist() {
    return this.ticket_exist.intValue();
  }
  
  public String getUsr_address() {
    return this.usr_address;
  }
  
  public UserNameByteList getUsr_name() {
    return this.usr_name;
  }
  
  public void setCer_kind(Integer cer_kind) {
    this.cer_kind = cer_kind;
  }
  
  public void setChar_code(Integer char_code) {
    this.char_code = char_code;
  }
  
  public boolean isSticky() {
    return true;
  }
  
  public String toString() {
    // Log labels for the limit fields read limit_cunc_ after the first one, so search logs for
    // that text; usr_address, cer_kind, ticket_exist, entry_id and the SDK list are not printed.
    return "AuthCerStateInfo : [cer_stat=" + this.cer_stat + ", ng_reason=" + this.ng_reason + ", char_code=" + this.char_code + ", usr_name=****, limit_func_sys=" + this.limit_func_sys + ", limit_cunc_copy=" + this.limit_func_copy + ", limit_cunc_fax=" + this.limit_func_fax + ", limit_cunc_printer=" + this.limit_func_printer + ", limit_cunc_scan=" + this.limit_func_scan + ", limit_cunc_docbox=" + this.limit_func_docbox + ", limit_cunc_browser=" + this.limit_func_browser + ", limit_cunc_sdk1=" + this.limit_func_sdk1 + ", limit_cunc_sdk2=" + this.limit_func_sdk2 + ", limit_cunc_sdk3=" + this.limit_func_sdk3 + "billing_code=****, billing_code_label=****]";
  }
  
  /**
   * A non-static inner class, so each instance belongs to an enclosing AuthCerStateInfo; its int
   * getters unbox and throw NullPointerException when a field is null.
   */
  public class FlexAdminUserInfo extends Resource {
    private Integer disable_flex_button;
    
    private Integer disable_privilege_1;
    
    private Integer disable_privilege_2;
    
    private Integer disable_privilege_3;
    
    private AuthCerStateInfo.FlexAdminUserInfo.FlexAdminTemplateIdList template_id;
    
    public int getDisableFlexButton() {
      return this.disable_flex_button.intValue();
    }
    
    public int getDisablePrivilege1() {
      return this.disable_privilege_1.intValue();
    }
    
    public int getDisablePrivilege2() {
      return this.disable_privilege_2.intValue();
    }
    
    public int getDisablePrivilege3() {
      return this.disable_privilege_3.intValue();
    }
    
    public AuthCerStateInfo.FlexAdminUserInfo.FlexAdminTemplateIdList getTemplateIdList() {
      return this.template_id;
    }
    
    public class FlexAdminTemplateIdList extends Resource {
      private ArrayList<AuthCerStateInfo.FlexAdminUserInfo.FlexAdminTemplateIdInfo> flexAdminTemplateIdInfo;
      
      /**
       * Returns the stored list itself rather than a copy, so changes made by callers show in this
       * object.
       */
      public ArrayList<AuthCerStateInfo.FlexAdminUserInfo.FlexAdminTemplateIdInfo> getFlexAdminTemplateIdInfo() {
        return this.flexAdminTemplateIdInfo;
      }
    }
    
    public class FlexAdminTemplateIdInfo extends Resource {
      /**
       * A primitive int, so an unset id reads as 0.
       */
      private int id;
      
      public int getId() {
        return this.id;
      }
    }
  }
  
  public class UserNameByteList extends Resource {
    private List<UserNameByte> array;
    
    public List<UserNameByte> getArray() {
      return this.array;
    }
    
    public void setArray(List<UserNameByte> array) {
      this.array = array;
    }
    
    /**
     * The loop walks array, so a null array throws NullPointerException, yet the returned text is
     * always the fixed mask.
     */
    public String toString() {
      StringBuilder stringBuilder = new StringBuilder();
      for (UserNameByte userNameByte : this.array)
        stringBuilder.append(userNameByte.toString() + ", "); 
      return "UserNameByteList[****]";
    }
  }
  
  public class UserNameByte extends Resource {
    /**
     * Package-private rather than private, so other classes in this package can reach it directly.
     */
    byte char_byte;
    
    public byte getByte() {
      return this.char_byte;
    }
    
    public void setByte(byte char_byte) {
      this.char_byte = char_byte;
    }
    
    public String toString() {
      return "UserNameByte[****]";
    }
  }
  
  public class SdkjList extends Resource implements Cloneable {
    private List<AuthCerStateInfo.SdkjInfo> array;
    
    /**
     * If super.clone throws CloneNotSupportedException, the exception is swallowed and null is
     * returned, so callers must handle a null result.
     */
    public Object clone() {
      Object object = null;
      try {
        object = super.clone();
      } catch (CloneNotSupportedException cloneNotSupportedException) {}
      return object;
    }
    
    public List<AuthCerStateInfo.SdkjInfo> getArray() {
      return this.array;
    }
  }
  
  public class SdkjInfo extends Resource {
    /**
     * limit_func is a primitive int that reads 0 when unset, while productid is a boxed Long that
     * reads null.
     */
    private int limit_func;
    
    private Long productid;
    
    public int getLimitFnc() {
      return this.limit_func;
    }
    
    public Long getProductId() {
      return this.productid;
    }
  }
}
