/*
 * Reuses AtHelper's insert-and-select logic with "#" plus the topic hint as the opening text and
 * "#" as the closing text.
 */
package net.belritec.t;

/**
 * 插入话题：在光标处插入 #请输入话题# 并选中两个#之间的文字（与 AtHelper 相同的做法）
 */
final class TopicHelper extends AtHelper {

	public TopicHelper(EditorActivity editorActivity) {
		super(editorActivity, "#" + editorActivity.getString(R.string.input_text_topic), "#");
	}

	public void insertTopicTips() {
		insertAtTips();
	}
}
