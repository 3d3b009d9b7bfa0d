/*
 * Stand-in for the browser Java plug-in's netscape.javascript.JSObject, through which the applet
 * calls the JavaScript of the page that hosts it. No browser runs applets here: the window it
 * returns prints each call on standard output, one line each, and returns null.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

  /**
   * Ignores the applet; the plug-in gives its page's window.
   */
  public static JSObject getWindow(Applet applet) {
    return new JSObject();
  }

  /** Prints name(arg1, arg2). */
  public Object call(String methodName, Object[] args) {
    StringBuilder line = new StringBuilder(methodName).append('(');
    for (int i = 0; args != null && i < args.length; i++)
      line.append(i > 0 ? ", " : "").append(args[i]);
    System.out.println(line.append(')'));
    return null;
  }

  /** Prints the script itself. */
  public Object eval(String script) {
    System.out.println(script);
    return null;
  }
}
