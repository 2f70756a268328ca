/*
 * Carries one integer result in a public field that callers read and write directly.
 */
package jp.co.velralio.advop.cats.resources;

public class WarningDisplayCanOpen extends Resource {
    /** 
     * Constructor 
     */
    public WarningDisplayCanOpen() {}
    
	public int result;
}
