package com.telralix.nexus.bootstrap.entrypoint.conditional;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Registers the component only in the editions whose attribute is true, as named by the edition setting
 * {@code nexus.edition} (for example {@code -Dnexus.edition=pro} or {@code NEXUS_EDITION=pro}).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Conditional(ConditionalOnEdition.OnEditionCondition.class)
public @interface ConditionalOnEdition
{
  boolean pro() default false;

  boolean cloud() default false;

  class OnEditionCondition
      implements Condition
  {
    @Override
    public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
      String edition = context.getEnvironment().getProperty("nexus.edition");
      Map<String, Object> attributes = metadata.getAnnotationAttributes(ConditionalOnEdition.class.getName());
      // An unset or unknown edition names no attribute, so it never matches.
      return edition != null && attributes != null && Boolean.TRUE.equals(attributes.get(edition));
    }
  }
}
