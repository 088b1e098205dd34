// Stand-in for the Weex SDK bundled in the uni-app runtime (served by no registry): marks a component method callable from JS.
package com.taobao.weex.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JSMethod {
}
