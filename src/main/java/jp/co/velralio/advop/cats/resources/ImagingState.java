/*
 * Holds imaging-supply status as nullable Integer fields with plain getters and setters, plus two
 * nested static classes for per-bottle data. TonerBottle carries the insertion, remaining-amount,
 * reject and error values for one bottle, and UpperLowerBottlerInfo groups a list of TonerBottle
 * entries. No method checks or converts values, so whatever a setter receives, including null, is
 * what the getter returns and what toString prints.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.List;

/**
 * <p>
 * イメージングステートクラス
 * </p>
 *
 **/
public class ImagingState extends Resource {
	/**
	 * All fields are Integer rather than int, so null stands for a value never set; unboxing such
	 * a getter result into an int throws NullPointerException.
	 */
	private Integer toner_remain;
	private Integer developer_remain;
	private Integer drum_life_remain;
	private Integer waste_toner_vacancy;
	private Integer waste_toner_vacancysub;
	private Integer waste_toner_vacancysub2;
	private Integer developer_unitend;
	private Integer toner_endstat;
	private Integer toner_endprint;
	private Integer lubricant_endstat;
	private Integer refill;
	private Integer fake;
	private Integer toner_bottle_off;

	/**
	 * Uses Class.toString, so the result is "class " followed by the fully qualified name, unlike
	 * the getSimpleName form in the sibling resource classes.
	 */
	public static String getResourceName() {
		return ImagingState.class.toString();
	}

	public Integer getDeveloperRemain() {
		return developer_remain;
	}

	public Integer getDeveloperUnitEnd() {
		return developer_unitend;
	}

	public Integer getDrumLifeRemain() {
		return drum_life_remain;
	}

	public Integer getFake() {
		return fake;
	}

	public Integer getLubricantEndStat() {
		return lubricant_endstat;
	}

	public Integer getRefill() {
		return refill;
	}

	public Integer getTonerBottleOff() {
		return toner_bottle_off;
	}

	public Integer getTonerEndStat() {
		return toner_endstat;
	}

	public Integer getTonerEndprint() {
		return toner_endprint;
	}

	public Integer getTonerRemain() {
		return toner_remain;
	}

	public Integer getWasteTonerVacancy() {
		return waste_toner_vacancy;
	}

	public Integer getWasteTonerVacancySub() {
		return waste_toner_vacancysub;
	}

	public Integer getWasteTonerVacancySub2() {
		return waste_toner_vacancysub2;
	}

	public void setDeveloperRemain(Integer developer_remain) {
		this.developer_remain = developer_remain;
	}

	public void setDeveloperUnitEnd(Integer developer_unitend) {
		this.developer_unitend = developer_unitend;
	}

	public void setDrumLifeRemain(Integer drum_life_remain) {
		this.drum_life_remain = drum_life_remain;
	}

	public void setFake(Integer fake) {
		this.fake = fake;
	}

	public void setLubricantEndStat(Integer lubricant_endstat) {
		this.lubricant_endstat = lubricant_endstat;
	}

	public void setRefill(Integer refill) {
		this.refill = refill;
	}

	public void setTonerBottleOff(Integer toner_bottle_off) {
		this.toner_bottle_off = toner_bottle_off;
	}

	public void setTonerEndPrint(Integer toner_endprint) {
		this.toner_endprint = toner_endprint;
	}

	public void setTonerEndStat(Integer toner_endstat) {
		this.toner_endstat = toner_endstat;
	}

	public void setTonerRemain(Integer toner_remain) {
		this.toner_remain = toner_remain;
	}

	public void setWasteTonerVacancy(Integer waste_toner_vacancy) {
		this.waste_toner_vacancy = waste_toner_vacancy;
	}

	public void setWasteTonerVacancySub(Integer waste_toner_vacancysub) {
		this.waste_toner_vacancysub = waste_toner_vacancysub;
	}

	public void setWasteTonerVacancySub2(Integer waste_toner_vacancysub2) {
		this.waste_toner_vacancysub2 = waste_toner_vacancysub2;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order; unset fields appear as null, as in
		// toner_remain=null.
		return "ImagingState [toner_remain=" + toner_remain
				+ ", developer_remain=" + developer_remain
				+ ", drum_life_remain=" + drum_life_remain
				+ ", waste_toner_vacancy=" + waste_toner_vacancy
				+ ", waste_toner_vacancysub=" + waste_toner_vacancysub
				+ ", waste_toner_vacancysub2=" + waste_toner_vacancysub2
				+ ", developer_unitend=" + developer_unitend
				+ ", toner_endstat=" + toner_endstat + ", toner_endprint="
				+ toner_endprint + ", lubricant_endstat=" + lubricant_endstat
				+ ", refill=" + refill + ", fake=" + fake
				+ ", toner_bottle_off=" + toner_bottle_off + "]";
	}

	/**
	 * <p>
	 * トナーボトルに関する情報を表すクラス
	 * </p>
	 *
	 **/
	public static class TonerBottle extends Resource {
		/**ボトルの性状が正常</br>**/
		public static final int BOTTLE_NO_ERROR = 0;
		/**ボトルの性状が異常</br>**/
		public static final int BOTTLE_ERROR = 1;
		/**ボトルのリジェクト状態：異常</br>**/
		public static final int BOTTLE_REJECT = 1;
		/**ボトルのリジェクト状態：正常</br>**/
		public static final int BOTTLE_NOT_REJECT = 0;
		/**トナーボトルが挿入されている</br>**/
		public static final int TONER_BOTTLE_EXIST = 1;
		/**トナーボトルが挿入されていない</br>**/
		public static final int TONER_BOTTLE_NONE = 0;
		/**残トナー無し</br>　　　　　　（0%）**/
		public static final int TONER_BOTTLE_REMAIN_EMPTY = 0;
		/**残トナー満タン　</br>　　　　（100%）**/
		public static final int TONER_BOTTLE_REMAIN_FULL = 100;
		/** 挿入ボトルの状態 **/
		private Integer toner_bottle;
		/** 残トナー量[%] **/
		private Integer toner_bottle_remain;
		/** ボトルのリジェクト状態結果 **/
		private Integer bottle_reject;
		/** ボトルの性状異常 **/
		private Integer bottle_error;

		/**
		 * Compare with BOTTLE_NO_ERROR or BOTTLE_ERROR; BOTTLE_ERROR and BOTTLE_REJECT both equal
		 * 1, so match each constant only against its own getter.
		 */
		public Integer getBottleError() {
			return bottle_error;
		}

		/**
		 * Compare with BOTTLE_REJECT (1) or BOTTLE_NOT_REJECT (0); null if never set.
		 */
		public Integer getBottleReject() {
			return bottle_reject;
		}

		/**
		 * Compare with TONER_BOTTLE_EXIST (1) or TONER_BOTTLE_NONE (0).
		 */
		public Integer getTonerBottle() {
			return toner_bottle;
		}

		/**
		 * A percentage between TONER_BOTTLE_REMAIN_EMPTY (0) and TONER_BOTTLE_REMAIN_FULL (100);
		 * the setter stores any value without clamping it to that range.
		 */
		public Integer getTonerBottleRemain() {
			return toner_bottle_remain;
		}

		public void setBottleError(Integer bottle_error) {
			this.bottle_error = bottle_error;
		}

		public void setBottleReject(Integer bottle_reject) {
			this.bottle_reject = bottle_reject;
		}

		public void setTonerBottle(Integer toner_bottle) {
			this.toner_bottle = toner_bottle;
		}

		public void setTonerBottleRemain(Integer toner_bottle_remain) {
			this.toner_bottle_remain = toner_bottle_remain;
		}

		@Override
		public String toString() {
			return "TonerBottle [toner_bottle=" + toner_bottle
					+ ", toner_bottle_remain=" + toner_bottle_remain
					+ ", bottle_reject=" + bottle_reject + ", bottle_error="
					+ bottle_error + "]";
		}

	}

	/**
	 * <p>
	 * 上下段の各ボトルに関する情報を表すクラス
	 * </p>
	 *
	 **/
	public static class UpperLowerBottlerInfo extends Resource {
		private List<TonerBottle> array;

		public List<TonerBottle> getArray() {
			return array;
		}

		/**
		 * Keeps the given list by reference, so later changes to that list show through getArray.
		 */
		public void setArray(List<TonerBottle> array) {
			this.array = array;
		}

		@Override
		public String toString() {
			// List.toString calls each TonerBottle's toString, so entries print nested as
			// TonerBottle [...]; a null list prints as array=null.
			return "UpperLowerBottlerInfo [array=" + array + "]";
		}
	}
}
