/*
 * Carries one reading entry: section id, navigation value, distributed section number, completion
 * time, statement count, first and last statement numbers, reading seconds, creation time and a
 * reading type. Every value is a String, including the counts and seconds, so numeric use needs
 * parsing by the caller. The only constructor takes the first nine in a fixed order; reading_type
 * is left out of it and stays null until setReading_type is called.
 */
package com.solriren.data.models;

public class ReadingHistory
{


	/**
	 * Declared apart from the other fields and set only through setReading_type.
	 */
	private String reading_type;

	public String getReading_section_id() {
		return reading_section_id;
	}

	public void setReading_section_id(String reading_section_id) {
		this.reading_section_id = reading_section_id;
	}

	public String getNavigated_reading() {
		return navigated_reading;
	}

	public void setNavigated_reading(String navigated_reading) {
		this.navigated_reading = navigated_reading;
	}

	public String getDistributed_section_number() {
		return distributed_section_number;
	}

	public void setDistributed_section_number(String distributed_section_number) {
		this.distributed_section_number = distributed_section_number;
	}

	public String getCompletion_time_stamp() {
		return completion_time_stamp;
	}




	public void setCompletion_time_stamp(String completion_time_stamp) {
		this.completion_time_stamp = completion_time_stamp;
	}

	public String getNumber_of_statements_in_section() {
		return number_of_statements_in_section;
	}

	public void setNumber_of_statements_in_section(String number_of_statements_in_section) {
		this.number_of_statements_in_section = number_of_statements_in_section;
	}

	public String getFirst_statement_number() {
		return first_statement_number;
	}

	public void setFirst_statement_number(String first_statement_number) {
		this.first_statement_number = first_statement_number;
	}

	public String getLast_statement_number() {
		return last_statement_number;
	}

	public void setLast_statement_number(String last_statement_number) {
		this.last_statement_number = last_statement_number;
	}

	public String getReading_time_in_seconds() {
		return reading_time_in_seconds;
	}

	public void setReading_time_in_seconds(String reading_time_in_seconds) {
		this.reading_time_in_seconds = reading_time_in_seconds;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}



	/**
	 * These fields are declared after the accessors that use them, which Java allows because field
	 * order inside a class does not affect access from methods.
	 */
	private String reading_section_id;

	private String navigated_reading;

	private String distributed_section_number;

	private String completion_time_stamp;

	private String number_of_statements_in_section;

	private String first_statement_number;

	private String last_statement_number;

	private String reading_time_in_seconds;

	private String created_at;


	/**
	 * Arguments are assigned by position to same-named fields; since all nine are Strings,
	 * swapping two, such as the first and last statement numbers, still compiles.
	 */
	public ReadingHistory(String reading_section_id, String navigated_reading, String distributed_section_number, String completion_time_stamp, String number_of_statements_in_section, String first_statement_number, String last_statement_number,
						  String reading_time_in_seconds, String created_at)
	{
		this.reading_section_id=reading_section_id;
		this.navigated_reading=navigated_reading;
		this.distributed_section_number=distributed_section_number;
		this.completion_time_stamp=completion_time_stamp;
		this.number_of_statements_in_section=number_of_statements_in_section;
		this.first_statement_number=first_statement_number;
		this.last_statement_number=last_statement_number;
		this.reading_time_in_seconds=reading_time_in_seconds;
		this.created_at=created_at;

	}

	public String getReading_type() {
		return reading_type;
	}

	public void setReading_type(String reading_type) {
		this.reading_type = reading_type;
	}
}
