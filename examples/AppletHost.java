/*
 * The applet host's part: a frame that holds a Viewer2Applet and hands it name=value arguments as
 * its parameters. Closing the frame destroys the applet and ends.
 *   java -cp target/slide-viewer-1.0.0.jar examples/AppletHost.java title=Demo
 */
import com.quatetix.mscope.viewer.Viewer2Applet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost {
    public static void main(String[] args) {
        Map<String, String> parameters = new HashMap<>();
        for (String arg : args) {
            // Splitting at the first = keeps any later = in the value, so a=b=c gives name a with
            // value b=c. An argument without = gets an empty value, and a repeated name keeps its
            // last value.
            String[] nameValue = arg.split("=", 2);
            parameters.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        Viewer2Applet applet = new Viewer2Applet();
        // The stub answers getParameter from the parsed map and returns null for the document
        // base, code base and applet context, so the applet runs with no browser around it.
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
                return parameters.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        JFrame frame = new JFrame("Applet host");
        frame.add(applet);
        frame.setSize(800, 600);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The applet is destroyed before the frame is disposed and the JVM exits.
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        // init and start run after the frame is shown, in the order the applet lifecycle calls
        // them.
        applet.init();
        applet.start();
        System.out.println("Applet started with " + parameters);
    }
}
