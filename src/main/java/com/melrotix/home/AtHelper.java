/*
 * Replaces the editor's selection with a default mention text and a space, then selects part of
 * that text.
 */
package com.melrotix.home;

import android.text.Editable;

import com.melrotix.home.view.EditBlogView;

/**
 * 编辑时插入@提示的助手
 */
final class AtHelper {

    // @的默认文字
    private String strDefaultAt = "";

    private EditorActivity activity = null;

    public AtHelper(EditorActivity activity) {
        this.activity = activity;
        strDefaultAt = this.activity.getString(R.string.input_text_at);
    }

    /**
     * 插入@提示
     */
    public void insertAtTips() {
        EditBlogView m_etMb = activity.m_etMb;
        int nBeginPos = m_etMb.getSelectionStart();
        int nEndPos = m_etMb.getSelectionEnd();
        // With the selection starting at 5 and a default text of length 4, the text fills 5 to 8
        // and the space sits at 9. The new selection runs from 6 up to 9, covering all but the
        // first inserted character.
        Editable edit = m_etMb.getText();

        // 替换选中的文字为@默认文字
        edit.replace(nBeginPos, nEndPos, strDefaultAt + " ");

        // 选中默认值部分
        m_etMb.setSelection(nBeginPos + 1, nBeginPos + strDefaultAt.length());
    }
}
