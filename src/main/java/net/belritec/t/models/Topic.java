/*
 * Pairs a topic id with its name; the empty constructor leaves both null.
 */
package net.belritec.t.models;

public class Topic {
	public String id;
	public String topicName;
	public Topic(){}
	public Topic(String topicId,String topic){
		this.id = topicId;
		topicName = topic;
	}
}
