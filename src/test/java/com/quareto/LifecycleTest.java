package com.quareto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    @Test
    void stafflistShowsOp() {
        String out = run("join Alice 127.0.0.2 op", "Alice /stafflist");
        assertTrue(out.contains("[Alice]   [Admin] Alice"), out);
    }
}
