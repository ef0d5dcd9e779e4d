/*
 * Runtime annotation on fields that assigns a field to a quick search topic and sets how it is
 * indexed. Unless overridden, a field goes to ALL, is tokenized, activates filtering and is not
 * recursive; index filters, classes and bridges default to none.
 */
package com.alvirio.nextprot.datamodel.search;

import com.alvirio.nextprot.datamodel.search.topic.TopicBridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.hibernate.search.annotations.Index;

@Target(value=ElementType.FIELD)
@Retention(value= RetentionPolicy.RUNTIME)
@Inherited
public @interface Topic {

        QuickSearchTopic topicName() default QuickSearchTopic.ALL;

        IndexFilter[] indexFilter() default {};

        Class<?>[] indexClass() default {};

        boolean activateFilter() default true;

        Class<? extends TopicBridge>[] topicBridgeImpl() default {};

        boolean isRecursive() default false;

        Index index() default Index.TOKENIZED;
}
