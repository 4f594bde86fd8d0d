/*
 * Serializable record of a note on an article: the note text and the name and avatar of the user
 * who wrote it, set through the constructor or setters.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

public class ArticleNote implements Serializable {

	String noteText;
	String noteUserName;
	String noteUserAvatar;

	public ArticleNote() {
	}

	/**
	 * Stores the three values as given; the no-argument constructor leaves them null.
	 */
	public ArticleNote(String noteText, String noteUserName, String noteUserAvatar) {
		this.noteText = noteText;
		this.noteUserName = noteUserName;
		this.noteUserAvatar = noteUserAvatar;
	}

	public String getNoteText() {
		return noteText;
	}

	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}

	public String getNoteUserName() {
		return noteUserName;
	}

	public void setNoteUserName(String noteUserName) {
		this.noteUserName = noteUserName;
	}

	public String getNoteUserAvatar() {
		return noteUserAvatar;
	}

	public void setNoteUserAvatar(String noteUserAvatar) {
		this.noteUserAvatar = noteUserAvatar;
	}
}
