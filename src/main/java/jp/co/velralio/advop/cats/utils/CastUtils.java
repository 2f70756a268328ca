package jp.co.velralio.advop.cats.utils;

/**
 * This is utility to unify unchecked cast which is necessary for Map object's extraction since getting data have Object type. 
 */
public class CastUtils {
    
    /**
     * Parametrize Object as specific type implicitly.
     * @param unCheckedCast Unchecked Object to cast
     * @return Cast-parametrized generics
     */
    public static <T> T automaticCast(Object unCheckedCast) {
        // The cast is erased at run time, so a wrong type surfaces later as ClassCastException
        // where the result is used, not here.
        @SuppressWarnings("unchecked")
        T t = (T) unCheckedCast;
        return t;
    }
    
}
