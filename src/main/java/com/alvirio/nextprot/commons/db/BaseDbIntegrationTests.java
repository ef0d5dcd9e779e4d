/*
 * Base for Spring TestContext integration tests: it loads the four listed XML contexts, and each
 * test runs in a transaction that is rolled back by default.
 */
package com.alvirio.nextprot.commons.db;

import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.AbstractTransactionalJUnit4SpringContextTests;

@ContextConfiguration(locations = { "classpath:spring-test.xml", "classpath:hibernate-config.xml",
		"classpath:spring-service.xml", "classpath:spring-loader-test.xml" })
public abstract class BaseDbIntegrationTests extends AbstractTransactionalJUnit4SpringContextTests {
}
