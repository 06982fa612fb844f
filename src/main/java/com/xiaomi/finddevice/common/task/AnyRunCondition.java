/*
 * Combines several RunConditions into one that becomes satisfied once any of them is, and destroys
 * all of them along with itself.
 */
package com.xiaomi.finddevice.common.task;

import android.content.Context;

/**
 * This condition becomes satisfied as soon as any of the run conditions is satisfied.
 */
public final class AnyRunCondition extends RunCondition {
    private final RunCondition[] mRunConditions;

    public AnyRunCondition(RunCondition[] runConditions) {
        mRunConditions = runConditions;

        IConditionSatisfiedCallback conditionSatisfiedCallback = new IConditionSatisfiedCallback() {
            @Override
            public void onConditionSatisfied() {
                satisfied();
            }
        };
        // A child returning true from wait is handled as if its callback had fired, so a child
        // already satisfied here satisfies this condition at once.
        for (RunCondition c : runConditions) {
            boolean satisfied = c.wait(conditionSatisfiedCallback);
            if (satisfied) {
                satisfied();
            }
        }
    }

    @Override
    public void destroy(Context ctx) {
        for (RunCondition c : mRunConditions) {
            c.destroy(ctx);
        }

        super.destroy(ctx);
    }
}
