/*
 * An AlgorithmParameterSpec whose class initializer calls ParamRegistry.register for 0 through 4
 * once; the constructor ignores its alg argument.
 */
package unnamed;

import java.security.spec.AlgorithmParameterSpec;

public class CipherParamSpec
    implements AlgorithmParameterSpec
{
    static
    {
        ParamRegistry.register(0);
        ParamRegistry.register(1);
        ParamRegistry.register(2);
        ParamRegistry.register(3);
        ParamRegistry.register(4);
    }

    public CipherParamSpec(String alg)
    {
    }
}
