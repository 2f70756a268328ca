/*
 * Plain holder for two int values set by the two-argument constructor; the no-argument constructor
 * sets both to 0.
 */
package jp.co.velralio.advop.cats.resources;

public class DfeConnectInfoGet extends Resource {
	public int dfe_type;
	public int gw_printer_invalid;

	public DfeConnectInfoGet(int dfe_type, int gw_printer_invalid) {
		this.dfe_type = dfe_type;
		this.gw_printer_invalid = gw_printer_invalid;
	}

	public DfeConnectInfoGet() {
		this.dfe_type = 0;
		this.gw_printer_invalid = 0;
	}
}
