/*
 * Checks that EventAction.entitiesWithJson turns each key of a JSON object into an action, using
 * the key as its id unless the action's own JSON gives an "id", and a default name unless it gives
 * a "name".
 */
package com.jallafen.android.common.models;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import java.util.Map;
import org.junit.Test;

public class EventActionTest {

    @Test
    public void actionsTakeTheirKeyAsIdAndAReadableName() {
        // The four entries are an empty object, a null value, one with a name and one with an id;
        // the size of 4 shows that the null value still yields an action.
        Map<String, EventAction> actions = EventAction.entitiesWithJson(JSON.parseObject(
                "{\"move\":{},\"delete\":null,\"log_workout\":{\"name\":\"Log it\"},\"view\":{\"id\":\"v2\"}}"));
        assertEquals(4, actions.size());
        assertEquals("Move Workout", actions.get("move").getName());
        assertEquals("move", actions.get("move").getActionId());
        assertEquals("Delete Workout", actions.get("delete").getName());
        assertEquals("Log it", actions.get("log_workout").getName());
        assertEquals("View", actions.get("view").getName());
        assertEquals("v2", actions.get("view").getActionId());
    }
}
