/*
 * Chooses how query terms combine: AND requires all of them, OR requires at least one.
 */
package com.alvirio.nextprot.dao.hibernatesearch;

public enum QueryOperator {
	AND, OR;
}
