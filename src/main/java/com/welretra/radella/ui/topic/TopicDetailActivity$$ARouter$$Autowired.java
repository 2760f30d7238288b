/*
 * Fills a TopicDetailActivity's topic and topicId fields from its launching intent's "topic" and
 * "topicId" extras when ARouter injects it. A missing topicId keeps the field's current value. It
 * also looks up ARouter's SerializationService.
 */
package com.welretra.radella.ui.topic;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TopicDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TopicDetailActivity substitute = (TopicDetailActivity)target;
    substitute.topic = substitute.getIntent().getStringExtra("topic");
    substitute.topicId = substitute.getIntent().getLongExtra("topicId", substitute.topicId);
  }
}
