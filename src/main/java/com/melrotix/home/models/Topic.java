/*
 * Pairs a topic id with its name.
 */
package com.melrotix.home.models;

public class Topic{
	public String id;
	public String topicName;
	
	public Topic(){
	
	};
	
	public Topic(String id, String topicName){
		this.id = id;
		this.topicName = topicName;
	}
}
