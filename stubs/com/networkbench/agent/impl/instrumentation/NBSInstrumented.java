// Stand-in for the network-monitoring agent's marker annotation (com.networkbench.agent.impl.instrumentation.
// NBSInstrumented): marks a class whose callbacks the agent's build step has instrumented.
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
