/*
 * Holds one meaning entry as six Strings, including its type, number, Vyutpatti and dictionary
 * type, each stored and returned unchanged.
 */
package com.talmetia.books.ModelClass;

@SuppressWarnings("serial")
public class MeaningItem {
	String Id, Meaning, type, MeaningNo, Vyutpatti, 
	dictionaryType;

	public String getId() {
		return Id;
	}

	/**
	 * The capitalised field and the lower-case parameter are distinct names in Java, so this
	 * assigns the field.
	 */
	public void setId(String id) {
		Id = id;
	}

	public String getMeaning() {
		return Meaning;
	}

	public void setMeaning(String meaning) {
		Meaning = meaning;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMeaningNo() {
		return MeaningNo;
	}

	public void setMeaningNo(String meaningNo) {
		MeaningNo = meaningNo;
	}

	public String getVyutpatti() {
		return Vyutpatti;
	}

	public void setVyutpatti(String vyutpatti) {
		Vyutpatti = vyutpatti;
	}

	public String getDictionaryType() {
		return dictionaryType;
	}

	public void setDictionaryType(String dictionaryType) {
		this.dictionaryType = dictionaryType;
	}

}
