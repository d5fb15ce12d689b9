package com.selroza.toolbox;

/**
 * 自动点击方案的对外视图，改名、删除和载入时使用其中的 id。
 */
public final class AiquAutoClickPlan {
    private final String id;
    private String name;

    AiquAutoClickPlan(AutoClickPlan plan) {
        this.id = plan.id;
        this.name = plan.name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** 只改这个视图里的名称；保存的方案由 renameAutoClickPlan 改名。 */
    public void setName(String name) {
        this.name = name;
    }
}
