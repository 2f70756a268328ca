package jp.co.velralio.advop.cats.resources;

/**
 * SubParameter for warning's Detail
 * <br> FILE : WarningDisplaySubParam.java
 */
public class WarningDisplaySubParam {
    /**
     * Contructor
     */
	public WarningDisplaySubParam(){}

	/**
	 * Get resource name
	 * @return String form of this class
	 */
	public static String getResourceName() {
		// Unlike WarningDisplay, this uses toString(), so the result is "class " plus the fully
		// qualified name, not the simple name.
		return WarningDisplaySubParam.class.toString();
	}	
	
	public String getSubParamKey() {
		return subParamKey;
	}

	public String getSubParamValue() {
		return subParamValue;
	}


	public void setSubParamKey(String subParamKey) {
		this.subParamKey = subParamKey;
	}


	public void setSubParamValue(String subParamValue) {
		this.subParamValue = subParamValue;
	}
	
	/**
	 * Both fields stay null until set; WarningDisplay sets them only as a String pair.
	 */
	private String subParamKey;
	private String subParamValue;
	
}
