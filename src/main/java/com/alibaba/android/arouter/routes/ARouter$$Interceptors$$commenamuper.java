package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.welretra.radella.ui.chat.QunCreatingInterceptor;

import java.util.Map;

/**
 * The interceptor table of this module, as ARouter's annotation processor generates it: the one
 * interceptor of the app, which sends "/chat/group/create" to the members picker.
 */
public class ARouter$$Interceptors$$commenamuper implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    interceptors.put(1, QunCreatingInterceptor.class);
  }
}
