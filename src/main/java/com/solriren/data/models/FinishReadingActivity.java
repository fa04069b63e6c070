/*
 * An empty class with no members, so instances carry no data.
 */
package com.solriren.data.models;

public class FinishReadingActivity {
}
