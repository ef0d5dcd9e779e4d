/*
 * Base for Unitils tests that loads a Spring context from four XML files and rolls back each
 * test's transaction, so database changes are not kept.
 */
package com.alvirio.nextprot.commons.db;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.unitils.UnitilsJUnit4;
import org.unitils.database.annotations.Transactional;
import org.unitils.database.util.TransactionMode;
import org.unitils.spring.annotation.SpringApplicationContext;

@SpringApplicationContext({"hibernate-config.xml", "test-ds-config.xml", "spring-service.xml", "spring-loader-test.xml"})
@Transactional(TransactionMode.ROLLBACK)
public abstract class BaseDbUnitTests extends UnitilsJUnit4 {

	
	// getClass() names the logger after the concrete test subclass, not this base class.
	protected Log logger = LogFactory.getLog(getClass());
	
	
}
