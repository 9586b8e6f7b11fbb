package net.belritec.t;

import net.belritec.t.view.EditBlogView;

final class AtHelper {

	private EditorActivity activity;
	private String strDefaultAt = "";
	
	
	public AtHelper(EditorActivity editorActivity) {
		activity = editorActivity;
		strDefaultAt = activity.getString(R.string.input_text_at);
	}
	
	public void insertAtTips() {
		EditBlogView ebView = activity.m_etMb;
		int iStart = ebView.getSelectionStart();
		int iEnd = ebView.getSelectionEnd();
		ebView.getText().replace(iStart, iEnd, strDefaultAt + " ");

		int iNewStart = iStart + 1;
		int iNewEnd = iStart + strDefaultAt.length();
		ebView.setSelection(iNewStart, iNewEnd);

	}
	
}
