/*
 * Two-valued enum whose convRawToEnum maps an ordinal int to its constant, throwing
 * IllegalArgumentException for values outside 0..1.
 */
package jp.co.velralio.advop.monitorservice.panel.media;

public enum MediaUsedByType {
	CHEETAH,
	GW,
	;
	public static MediaUsedByType convRawToEnum(final int rawStatus) {
		final MediaUsedByType[] status = MediaUsedByType.values();
		if( rawStatus < 0 || status.length <= rawStatus){
			throw new IllegalArgumentException();
		}
		return status[rawStatus];
	}
}
