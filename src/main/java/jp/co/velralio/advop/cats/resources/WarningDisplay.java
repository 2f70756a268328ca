/*
 * Wraps a string-keyed map of warning fields and gives typed access to them. The plain getters for
 * display, priority and type return the stored value only when it is a String, and null otherwise.
 * For the "detail" and "subparam" entries, each holds a nested map whose "array" entry is a list
 * of maps; those getters build fresh bean lists from it and return null when any level is missing
 * or has the wrong type. Setters write only when the map exists. They store the nested map as
 * given, so it needs an "array" list for the getters to read it back.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.cats.utils.CastUtils;

/**
 * Class for warning's Display
 * <br> FILE : WarningDisplay.java
 */
public class WarningDisplay extends ResourceMap {

    private static final long	serialVersionUID	= 1;	
    private static final String KEY_DETAIL 	= "detail";
    private static final String KEY_DISPLAY = "display";
    private static final String KEY_PRIORITY= "priority";
    private static final String KEY_SUBPARAM= "subparam";
    private static final String KEY_TYPE	= "type";
    /**
     * Key of the list inside both the detail map and the sub-parameter map.
     */
    private static final String KEY_ARRAY	= "array";
    /**
     * Keys read from each element of the sub-parameter array.
     */
    private static final String KEY_SUBPARAM_KEY	= "subparam_key";
    private static final String KEY_SUBPARAM_VALUE	= "subparam_value";
	
    /**
     * Contructor
     * @param data Original data
     */
	public WarningDisplay(HashMap<String, Object> data) {
		super(data);
	}

	/**
	 * Get resource name
	 * @return "WarningDisplay"
	 */
	public static String getResourceName() {
		// Simple class name, so this gives "WarningDisplay" with no package prefix.
		return WarningDisplay.class.getSimpleName();
	}	
	
    /**
     * Get detail
     * 
     * @return detail
     */
    public List<WarningDisplayDetail> getDetail() {
    	List<WarningDisplayDetail> ret;
    	
		// Any missing level yields null rather than an empty list.
		if (data == null) {			return null;		}
        Object obj = data.get(KEY_DETAIL);
        if (obj == null) {        	return null;        }
        // The instanceof test is the only type check, since automaticCast is an unchecked cast
        // that passes the reference through unchanged.
        if (!(obj instanceof Map<?, ?>)) { return null; }
        Map<String,Object> wkMap = CastUtils.automaticCast(obj);
        if ( wkMap == null ) {
        	return null;
        }
        obj = wkMap.get(KEY_ARRAY);
        if (obj == null) {        	return null;        }
        if (!(obj instanceof List<?>)) { return null; }
        // List elements are not checked here; each must be a non-null Map, or the loop's implicit
        // cast or m.get fails.
        List<Map<String,Object>> wkList = CastUtils.automaticCast(obj);        
        if ( wkList == null ) {
        	return null;
        }
        // Example: an array of [{detail:"A"}, {detail:5}, {}] gives a list holding one entry, "A".
        ret = new ArrayList<WarningDisplayDetail>();
        for( Map<String,Object> m : wkList ) {
        	WarningDisplayDetail wdd = new WarningDisplayDetail();
            obj = m.get(KEY_DETAIL);        	
            // instanceof is false for null, so elements without a String detail are dropped rather
            // than added empty.
            if (obj instanceof String ) {
            	wdd.setDetail((String)obj);	
                ret.add( wdd );
            }
        }

        // An empty array gives an empty list, which callers can tell apart from null (structure
        // absent).
        return ret;
    }

    /**
     * Get display
     * 
     * @return display
     */
    public String getDisplay() {
        if (data == null) return null;
        Object v = data.get(KEY_DISPLAY);
        // A non-String value such as an Integer is not converted; it reads as null.
        return v == null? null: (v instanceof String? (String)v: null);
    }


    /**
     * Get priority
     * 
     * @return priority
     */
    public String getPriority() {
        if (data == null) return null;
        Object v = data.get(KEY_PRIORITY);
        return v == null? null: (v instanceof String? (String)v: null);
    }

  
    /**
     * Get sub-parameter
     * 
     * @return sub-parameter
     */
    public List<WarningDisplaySubParam> getSubParam() {
    	List<WarningDisplaySubParam> ret;
    	
		if (data == null) {			return null;		}
        Object obj = data.get(KEY_SUBPARAM);
        if (obj == null) {        	return null;        }
        if (!(obj instanceof Map<?, ?>)) { return null; }
        Map<String,Object> wkMap = CastUtils.automaticCast(obj);
        if ( wkMap == null ) {
        	return null;
        }
        obj = wkMap.get(KEY_ARRAY);
        if (obj == null) {        	return null;        }
        if (!(obj instanceof List<?>)) { return null; }
        List<Map<String,Object>> wkList = CastUtils.automaticCast(obj);        
        if ( wkList == null ) {
        	return null;
        }
        ret = new ArrayList<WarningDisplaySubParam>();
        for( Map<String,Object> m : wkList ) {
        	WarningDisplaySubParam wdd = new WarningDisplaySubParam();
            
           Object key = m.get(KEY_SUBPARAM_KEY);
           // An element is kept only when both key and value are Strings; {subparam_key:"k"} with
           // no value is skipped.
           if( !(key instanceof String) ) {
        	   continue;
           }
           Object value = m.get(KEY_SUBPARAM_VALUE);
           if( !(value instanceof String) ) {
        	   continue;
           }
           wdd.setSubParamKey((String) key);
           wdd.setSubParamValue((String) value);
           ret.add( wdd );
        }

        return ret;
    }


    /**
     * Get type
     * 
     * @return type
     */
    public String getType() {
        if (data == null) return null;
        Object v = data.get(KEY_TYPE);
        return v == null? null: (v instanceof String? (String)v: null);
    } 

  
    /** 
     * This resource doesn't have sticky information 
     * @return False always
     */
    @Override
    public boolean isSticky() { return false; } // does not have .sticky

    /**
     * Set Detail
     * 
     * @param detail Detal of WarningDisplay
     */
    public void setDetail(HashMap<String, Object> detail) {
        // Silently does nothing when there is no backing map.
        if (data != null) {
        	// Replaces the whole detail map; getDetail then reads its "array" entry.
        	data.put(KEY_DETAIL, detail);
        }
    }

    /**
     * Set display's string
     * 
     * @param display String of display to set
     */
    public void setDisplay(String display) {
        // Passing null stores a null entry, which getDisplay also reports as null.
        if (data != null) data.put(KEY_DISPLAY, display);
    }


    /**
     * set priority
     * 
     * @param priority Priority of WarningDisplay
     */
    public void setPriority(String priority) {
        if (data != null) data.put(KEY_PRIORITY, priority);
    }

    /**
     * set sub parameters
     * 
     * @param subparam Sub-parameters of WarnignDisplay
     */
    public void setSubParam(HashMap<String, Object> subparam) {
        if (data != null) data.put(KEY_SUBPARAM, subparam);
    }

    /**
     * Set type
     * 
     * @param type Parameter of type
     */
    public void setType(String type) {
        if (data != null) data.put(KEY_TYPE, type);
    }

    /**
     * Get this resource as string
     */
    @Override
    public String toString() {
    	// An empty string marks the case with no backing map.
    	return data==null ? "" : "WarningDisplay["+data.toString()+"]";
    }

}
