/*
 * Mutable summary of one logged message: recipients, sender, id, processing time, trace entry
 * type, milter status, queue id and subject. Nothing is validated, and until set the references
 * are null and time is 0.
 */
package msh.app.lib.log.iface;

import msh.app.lib.MilterHandlerStatus;

public class MessageLogCreatorResult {
	/**
	 * Written by setProcessingTime and read by getTime; this class does not fix the unit.
	 */
	private long time;
	private String to;
	private String from;
	/**
	 * Written by setMessageId but read by getId, so the setter and the getter names don't pair.
	 */
	private String id;
	private EnumProcessingTraceType entryType;
	private MilterHandlerStatus milterHandlerStatus;
	private String queueID;
	private String subject;

	public void setMessageId(String id) {
		this.id = id;
	}

	public void setProcessingTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	/**
	 * @return the to
	 */
	public String getTo() {
		return to;
	}

	/**
	 * @param to
	 *            the to to set
	 */
	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @param from
	 *            the from to set
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	public String getId() {
		return id;
	}

	public EnumProcessingTraceType getEntryType() {
		return entryType;
	}

	public void setEntryType(EnumProcessingTraceType entryType) {
		this.entryType = entryType;
	}

	public MilterHandlerStatus getMilterHandlerStatus() {
		return milterHandlerStatus;
	}

	public void setMilterHandlerStatus(MilterHandlerStatus milterHandlerStatus) {
		this.milterHandlerStatus = milterHandlerStatus;
	}

	public String getQueueID() {
		return queueID;
	}

	public void setQueueID(String queueID) {
		this.queueID = queueID;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

}
