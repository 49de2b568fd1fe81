/*
 * Checks the applet lifecycle of Viewer2Applet: init copies the stub's parameters into its private
 * DataExchange, reached by reflection, a ShutdownBlocker set there becomes the applet's block
 * reason, and destroy clears the context and the parameters.
 */
package com.quatetix.mscope.viewer;

import com.quatetix.mscope.viewer.context.application.impl.ShutdownBlocker;
import com.quatetix.mscope.viewer.lifecycle.DataExchange;

import java.applet.AppletStub;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;

import static org.junit.Assert.*;

@SuppressWarnings("removal")
public class Viewer2AppletTest {
    @Test
    public void readsItsParametersAndReportsAShutdownBlock() throws Exception {
        Viewer2Applet applet = new Viewer2Applet();
        // The stub answers getParameter("title") with "Demo" and every other call with null; the
        // name test comes first, so args, null for calls without arguments, is only read for
        // getParameter.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
                (proxy, method, args) -> method.getName().equals("getParameter") && "title".equals(args[0]) ? "Demo" : null));
        applet.init();
        Field field = Viewer2Applet.class.getDeclaredField("dataExchange");
        field.setAccessible(true);
        DataExchange dataExchange = (DataExchange) field.get(applet);
        assertEquals("Demo", dataExchange.getParameters().get("title"));

        assertNull(applet.getShutdownBlockReasonIfAny());
        dataExchange.setShutdownBlocker(new ShutdownBlocker("an upload is running"));
        assertEquals("an upload is running", applet.getShutdownBlockReasonIfAny());

        applet.destroy();
        assertNull(ViewerContext.current());
        assertNull(dataExchange.getParameters());
    }
}
