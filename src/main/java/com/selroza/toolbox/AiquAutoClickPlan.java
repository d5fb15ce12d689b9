package com.selroza.toolbox;

/**
 * 自动点击方案的对外视图，改名、删除和载入时使用其中的 id。
 */
public final class AiquAutoClickPlan {
    private final String id;

    AiquAutoClickPlan(AutoClickPlan plan) {
        this.id = plan.id;
    }

    public String getId() {
        return id;
    }
}
