/*
 * Stand-in for the browser's Java plug-in and the script of the web page that hosts the applet.
 * No browser runs applets here. It shows cohere.CohereApplet in a window, calls init() and start()
 * as the plug-in does, and stop() and destroy() when the window closes. Each line of standard input
 * is one call that the page's script makes on the applet: the public method's name and its
 * arguments, separated by tabs. The applet's calls back to the page come out through the JSObject
 * stand-in.
 */
package page;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import cohere.CohereApplet;

public class AppletPage {

  public static void main(String[] args) throws Exception {
    final CohereApplet applet = new CohereApplet();
    // A plain AWT frame, as the plug-in hosts an applet, so Swing shows popup menus in windows
    // of their own.
    final Frame frame = new Frame("CohereApplet");
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    frame.add(applet);
    frame.setSize(900, 700);

    applet.init();
    applet.start();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.setVisible(true);
      }
    });

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
    String line;
    while ((line = in.readLine()) != null) {
      if (line.trim().equals("") || line.startsWith("#"))
        continue;
      final String[] parts = line.split("\t", -1);
      // Each call runs on the event thread and is awaited, unlike the plug-in, which calls from a
      // thread of its own; a failure is printed, not thrown back to the script.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          try {
            call(applet, parts);
          } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            System.err.println("error: " + parts[0] + ": " + cause);
          }
        }
      });
    }
  }

  /** Invokes the applet's public method of that name and argument count. */
  private static void call(CohereApplet applet, String[] parts) throws Exception {
    for (Method method : CohereApplet.class.getMethods()) {
      Class<?>[] types = method.getParameterTypes();
      if (!method.getName().equals(parts[0]) || types.length != parts.length - 1)
        continue;
      Object[] values = new Object[types.length];
      for (int i = 0; i < types.length; i++)
        values[i] = convert(parts[i + 1], types[i]);
      method.invoke(applet, values);
      return;
    }
    throw new NoSuchMethodException("no method with " + (parts.length - 1) + " arguments");
  }

  private static Object convert(String text, Class<?> type) {
    if (type == int.class)
      return Integer.valueOf(text.trim());
    if (type == double.class)
      return Double.valueOf(text.trim());
    if (type == boolean.class) {
      if (!text.equals("true") && !text.equals("false"))
        throw new IllegalArgumentException("not a boolean: " + text);
      return Boolean.valueOf(text);
    }
    if (type == String.class)
      return text;
    throw new IllegalArgumentException("cannot pass " + type.getName());
  }
}
