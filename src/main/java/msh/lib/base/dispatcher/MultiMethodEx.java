package msh.lib.base.dispatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * <P>Класс реализует принцип multi-method dispatch - механизм,
 * позволяющий вызывать метод в соответствии с реальным классом аргумента,
 * а не с его базовым классом.<BR>
 * Позволяет не городить "if (data instanceof ...)".</p>
 */

public class MultiMethodEx {

	private static Map<String, MultiMethodEx> classCache = new HashMap<String, MultiMethodEx>();

	private String baseName;
    private Class<?> claz;
    private Map<Signature, Method> methodCache = Collections.synchronizedMap(new WeakHashMap());


    private MultiMethodEx(Class<?> claz, String methname){

    	this.claz = claz;
        this.baseName = methname;
    }  // end of constructor

    public static synchronized MultiMethodEx getMultiMethod(Class<?> claz, String name){

        String mangled = claz.getName() + "+" + name;

        MultiMethodEx dynmeth = classCache.get(mangled);

        if (dynmeth == null){

            dynmeth = new MultiMethodEx(claz, name);
            classCache.put(mangled, dynmeth);
        }
        
        return dynmeth;
    }  // end of method

    /**
     * Возвращает класс аргумента и непосредственно реализуемые им интерфейсы
     * как варианты типа параметра для поиска метода.
     */
    private final static Class<?>[] getTypes(Object arg){

    	List<Class<?>> types = new ArrayList<Class<?>>();

    	/* классы */
    	Class<? extends Object>	 clazz = arg.getClass();

		types.add(clazz);

		/* реализуемые интерфейсы */
		Class<?>[] iFaces = clazz.getInterfaces();

		for (Class<?> iFace : iFaces) {

			types.add(iFace);
		}

		return types.toArray(new Class<?>[types.size()]);

    }  // end of method

    private static final Class<?>[] copyTypes(Class<?>[] args){

		Class<?>[] types = new Class[args.length];

		System.arraycopy(args, 0, types, 0, args.length);

        return types;
    }  // end of method

    public final Object invoke(Object obj, Object args) throws Exception {

		Object result = null;

		try {
			Class<?>[] types = getTypes(args);
			Method method = resolveMethod(types);

			if (method == null) {

                return null;
            }

			result = method.invoke(obj, args);

		} catch (InvocationTargetException e) {

			Throwable cause = e.getCause();
			throw new RuntimeException(cause.getMessage(), cause);
		}

        return result;

    }  // end of method

    public final Method resolve(Class<?>... types) throws NoSuchMethodException {

        return resolveMethod(copyTypes(types));
    }  // end of method

    public Class<?> getDeclaringClass(){

    	return claz;
    }

    public String getName(){

        return baseName;
    }

    @Override
	public String toString(){

        return claz.getName() + "."+ baseName +"(...)";
    }

	private Method search(Class<?> declaringClass, Class<?>[] types, int base) {

    	if (base >= types.length) {

    		return null;
    	}

        Method method = null;

        try {
            method = declaringClass.getDeclaredMethod(baseName, types[base]);
            method.setAccessible(true);

        } catch (NoSuchMethodException ex) {

        	method = search(declaringClass, types, base + 1);
        }

        return method;

    }  // end of method

    /**
     * Ищет метод по иерархии классов, найденный метод кладется в {@link MultiMethodEx#methodCache}.
     */
    private final Method resolveMethod(Class<?>... types) throws NoSuchMethodException {

        Signature sign = new Signature(types);
        Method method = methodCache.get(sign);
        Class<?> declaringClass = getDeclaringClass();

        for (Class<?> currentClass = declaringClass; currentClass != null; currentClass = currentClass.getSuperclass()) {

            method = search(currentClass, types, 0);

            if (method != null) {

                methodCache.put(sign, method);
                return method;
            }
        }

        return method;

    }  // end of method

	private static final class Signature {

        private Class<?>[] types;

        public Signature(Class<?>[] types) {
            this.types = types;
        }  // end of constructor

        @Override
        public boolean equals(Object other) {

            if (other == null) {
                return false;
            }

            return Arrays.equals(types, ((Signature) other).types);
        }  // end of method

        @Override
        public int hashCode(){

            return Arrays.hashCode(types);
        }  // end of method

        @Override
        public String toString(){

            String name = "(";

            for (int i = 0; i < types.length; i++) {

				if (i != 0) {
					name += ", ";
                }

				name += types[i].getName();
            }

            return name + ")";
        }  // end of method

    }  // end of class

	
}  // end of class
