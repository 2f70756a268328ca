/*
 * Contract for a store holding a controller-HDD enabled flag and a set of package names that are
 * added, queried, listed and removed individually.
 */
package jp.co.velralio.advop.monitorservice.panel.prefs;

import java.util.Set;

public interface HddInfoHolder {
	public boolean isEnabelControllerHdd();

	public void setEnableControllerHdd();

	public void addRetrieveRemoveAplicationDataFromHdd(String packageName);

	public boolean isExistRetrieveRemoveAplicationDataFromHdd(String packageName);

	public Set<String> getAllRetrieveRemoveAplicationDataFromHdd();

	public void removeRetrieveRemoveAplicationDataFromHdd(String packageName);
}
