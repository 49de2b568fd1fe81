package com.quatetix.mscope.viewer;

import com.quatetix.mscope.viewer.context.application.impl.ShutdownBlocker;
import com.quatetix.mscope.viewer.lifecycle.DataExchange;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Field;
import java.net.URL;

import org.junit.Test;

import static org.junit.Assert.*;

@SuppressWarnings("removal")
public class Viewer2AppletTest {
    @Test
    public void readsItsParametersAndReportsAShutdownBlock() throws Exception {
        Viewer2Applet applet = new Viewer2Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public String getParameter(String name) {
                return "title".equals(name) ? "Demo" : null;
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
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
