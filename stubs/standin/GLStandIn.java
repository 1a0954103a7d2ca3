package standin;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 2.0 (a renderer is not rebuilt): it accepts every call,
 * reports shaders compiled and programs linked, gives 16 texture units, hands out fresh object ids
 * and answers every other query with 0 or "".
 */
public class GLStandIn implements InvocationHandler {
	private int lastId;

	/**
	 * A GL20 that is a GL10 too, as the backend's surface callbacks take one.
	 */
	public static GL20 create() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] { GL20.class, GL10.class },
				new GLStandIn());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.startsWith("glCreate") || (name.startsWith("glGen") && args == null)) {
			return ++lastId;
		}
		if (name.startsWith("glGen") && args[1] instanceof IntBuffer) {
			IntBuffer ids = (IntBuffer) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				ids.put(ids.position() + i, ++lastId);
			}
		} else if (name.equals("glGetIntegerv")) {
			((IntBuffer) args[1]).put(0, (Integer) args[0] == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : 0);
		} else if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
			int pname = (Integer) args[1];
			((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
		}
		Class<?> type = method.getReturnType();
		if (type == String.class) {
			return "";
		}
		if (type == boolean.class) {
			return false;
		}
		if (type == int.class) {
			return 0;
		}
		if (type == float.class) {
			return 0f;
		}
		return null;
	}
}
