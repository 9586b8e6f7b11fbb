/*
 * Inserts a placeholder prompt and its terminator at the editor's cursor, replacing any selection,
 * then selects part of the prompt so typing overwrites it; defaults are input_text_at and a space.
 */
package net.belritec.t;

import net.belritec.t.view.EditBlogView;

class AtHelper {

	private EditorActivity activity;
	private String strDefaultAt = "";
	// 提示文字后的结尾：@昵称后为空格，#话题#后为#
	private String strEnd = " ";
	
	
	public AtHelper(EditorActivity editorActivity) {
		activity = editorActivity;
		strDefaultAt = activity.getString(R.string.input_text_at);
	}

	AtHelper(EditorActivity editorActivity, String strDefault, String strEnd) {
		activity = editorActivity;
		strDefaultAt = strDefault;
		this.strEnd = strEnd;
	}
	
	public void insertAtTips() {
		EditBlogView ebView = activity.m_etMb;
		int iStart = ebView.getSelectionStart();
		int iEnd = ebView.getSelectionEnd();
		ebView.getText().replace(iStart, iEnd, strDefaultAt + strEnd);

		// Skips the prompt's first character: e.g. a 4-char prompt at 10 selects 11 to 14.
		int iNewStart = iStart + 1;
		int iNewEnd = iStart + strDefaultAt.length();
		ebView.setSelection(iNewStart, iNewEnd);

	}
	
}
