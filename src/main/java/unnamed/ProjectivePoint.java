/*
 * Point built on ev2.c_2 whose J and a compute new points from int[] word arrays held in px2
 * elements, passing the compression flag e to each result. Coordinates are X in b, Y in c and one
 * Z in d[0]; when a Z element reports h(), its array is reused and the Z multiplications are
 * skipped. K and H route through J and a, and u() cases return an operand unchanged.
 */
package unnamed;

public class ProjectivePoint
    extends ev2.c_2
{

    /**
     * Create a point which encodes without point compression.
     *
     * @param curve the curve to use
     * @param x affine x co-ordinate
     * @param y affine y co-ordinate
     */
    public ProjectivePoint(av2 curve, bv2 x, bv2 y)
    {
        this(curve, x, y, false);
    }

    /**
     * Create a point that encodes with or without point compression.
     *
     * @param curve the curve to use
     * @param x affine x co-ordinate
     * @param y affine y co-ordinate
     * @param withCompression if true encode with point compression
     */
    public ProjectivePoint(av2 curve, bv2 x, bv2 y, boolean withCompression)
    {
        super(curve, x, y);

        // x and y must both be null or both be set; the check runs after the super call.
        if ((x == null) != (y == null))
        {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        }

        this.e = withCompression;
    }

    public ProjectivePoint(av2 curve, bv2 x, bv2 y, bv2[] zs, boolean withCompression)
    {
        super(curve, x, y, zs);

        this.e = withCompression;
    }

    @Override
    public ev2 d()
    {
        // The copy gets a null curve and f(), g() as coordinates, and encodes without compression.
        return new ProjectivePoint(null, f(), g());
    }

    /**
     * Doubles this point and adds it to itself.
     */
    @Override
    public ev2 H()
    {
        // When u() or c.i() holds the point is returned as is; otherwise J() runs first and a()
        // then adds this point to it.
        if   (u() || c.i()) { return this; }
        return J().a(this);
    }

    /**
     * Doubles this point.
     */
    @Override
    public ev2 J()
    {
        if (this.u())
        {
            return this;
        }

        av2 curve = i();

        px2 Y1 = (px2) c;
        if (Y1.i())
        {
            // When Y1.i() holds, the result is curve.v() rather than a computed point.
            return curve.v();
        }

        px2 X1 = (px2) b, Z1 = (px2) d[0];

        // Four scratch arrays; T4, T3 and T2 are later wrapped as the X3, Y3 and Z3 results.
        int[] T1 = y03.h();
        int[] T2 = y03.h();
        int[] T3 = y03.h();
        int[] T4 = y03.h();

        ox2.j(Y1.g, T3);
        ox2.j(T3, T4);

        // If Z1.h() holds, Z1's own array stands in for its square and the ox2.j call is skipped;
        // otherwise the square goes into T2.
        boolean Z1IsOne = Z1.h();
        int[] Z1Squared = Z1.g;
        if (!Z1IsOne)
        {
            Z1Squared = T2;
            ox2.j(Z1.g, Z1Squared);
        }

        ox2.m(X1.g, Z1Squared, T1);
        ox2.a(X1.g, Z1Squared, T2);
        ox2.e(T2, T1, T2);
        ox2.i(y03.b(T2, T2, T2), T2);
        ox2.e(T3, X1.g, T3);
        ox2.i(e13.J(8, T3, 2, 0), T3);
        ox2.i(e13.K(8, T4, 3, 0, T1), T1);

        px2 X3 = new px2(T4);
        ox2.j(T2, X3.g);
        int[] X3Val = X3.g;
        ox2.m(X3Val, T3, X3Val);
        int[] X3Val2 = X3.g;
        ox2.m(X3Val2, T3, X3Val2);

        px2 Y3 = new px2(T3);
        ox2.m(T3, X3.g, Y3.g);
        int[] Y3Val = Y3.g;
        ox2.e(Y3Val, T2, Y3Val);
        int[] Y3Val2 = Y3.g;
        ox2.m(Y3Val2, T1, Y3Val2);

        px2 Z3 = new px2(T2);
        ox2.n(Y1.g, Z3.g);
        int[] Z3Val3 = Z3.g;
        // The same h() shortcut skips the multiply by Z1.
        if (!Z1IsOne)
        {
            ox2.e(Z3Val3, Z1.g, Z3Val3);
        }

        bv2[] zs = new bv2[]{ Z3 };
        return new ProjectivePoint(curve, X3, Y3, zs, e);
    }

    /**
     * Doubles this point and adds the other one.
     */
    @Override
    public ev2 K(ev2 other)
    {
        // In order: the same object goes to H(); an operand for which u() holds yields the other
        // side or J(); c.i() on this point yields other; only then J().a(other) runs.
        if (this == other)
        {
            return H();
        }
        if (this.u())
        {
            return other;
        }
        if (other.u())
        {
            return J();
        }

        if (c.i())
        {
            return other;
        }

        return J().a(other);
    }

    /**
     * Adds the other point to this one.
     */
    @Override
    public ev2 a(ev2 other)
    {
        if (this.u())
        {
            return other;
        }

        if (other.u())
        {
            return this;
        }

        if (this == other)
        {
            return J();
        }

        av2 curve = i();

        px2 X1 = (px2) this.b;
        px2 Y1 = (px2) this.c;
        px2 X2 = (px2) other.q();
        px2 Y2 = (px2) other.r();

        px2 Z1 = (px2) d[0];
        px2 Z2 = (px2) other.s(0);

        // tt1 comes from y03.j() while the other scratch arrays come from y03.h(); tt1 later
        // receives the y03.y and ox2.f outputs.
        int[] tt1 = y03.j();
        int[] t2 = y03.h();
        int[] t3 = y03.h();
        int[] t4 = y03.h();

        // U2 and S2 are X2 and Y2 scaled by Z1 terms, or X2 and Y2 themselves when Z1.h() holds;
        // U1 and S1 do the same with Z2 and X1, Y1.
        boolean Z1IsOne = Z1.h();
        int[] U2;
        int[] S2;
        if (Z1IsOne)
        {
            U2 = X2.g;
            S2 = Y2.g;
        }
        else
        {
            ox2.j(Z1.g, t3);
            ox2.e(t3, X2.g, t2);
            ox2.e(t3, Z1.g, t3);
            ox2.e(t3, Y2.g, t3);
            U2 = t2;
            S2 = t3;
        }

        boolean Z2IsOne = Z2.h();
        int[] U1;
        int[] S1;
        if (Z2IsOne)
        {
            U1 = X1.g;
            S1 = Y1.g;
        }
        else
        {
            ox2.j(Z2.g, t4);
            ox2.e(t4, X1.g, tt1);
            ox2.e(t4, Z2.g, t4);
            ox2.e(t4, Y1.g, t4);
            U1 = tt1;
            S1 = t4;
        }

        int[] H = y03.h();
        ox2.m(U1, U2, H);
        // R reuses t2, which may have held U2; U2 is no longer read once H is formed.
        int[] R = t2;
        ox2.m(S1, S2, R);

        // Equal x: double when y matches as well, otherwise the sum is the point at infinity
        if (y03.v(H))
        {
            if (y03.v(R))
            {
                return J();
            }
            return curve.v();
        }

        // HSquared and V share t3, so V overwrites the square only after G has been computed from
        // it.
        int[] HSquared = t3;
        ox2.j(H, HSquared);
        int[] G = y03.h();
        ox2.e(HSquared, H, G);
        int[] V = t3;
        ox2.e(HSquared, U1, V);
        ox2.g(G, G);
        y03.y(S1, G, tt1);
        ox2.i(y03.b(V, V, G), G);

        px2 X3 = new px2(t4);
        ox2.j(R, X3.g);
        int[] X3Val = X3.g;
        ox2.m(X3Val, G, X3Val);

        px2 Y3 = new px2(G);
        ox2.m(V, X3.g, Y3.g);
        ox2.f(Y3.g, R, tt1);
        ox2.h(tt1, Y3.g);

        px2 Z3 = new px2(H);
        // Z3 starts from H and is multiplied by each of Z1 and Z2 for which h() did not hold.
        if (!Z1IsOne)
        {
            int[] Z3Val = Z3.g;
            ox2.e(Z3Val, Z1.g, Z3Val);
        }
        if (!Z2IsOne)
        {
            int[] Z3Val2 = Z3.g;
            ox2.e(Z3Val2, Z2.g, Z3Val2);
        }

        bv2[] zs = new bv2[]{ Z3 };

        return new ProjectivePoint(curve, X3, Y3, zs, e);
    }

    @Override
    public ev2 z()
    {
        if (u())
        {
            return this;
        }

        // Keeps the curve, x, the z array d and the flag e, and swaps in c.m() for y; points for
        // which u() holds return themselves.
        return new ProjectivePoint(a, b, c.m(), d, e);
    }
}
