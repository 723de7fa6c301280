/*
 * Five named categories a loop can be assigned to.
 */
package app.loop.solver;

public enum LoopKind {

    PRODUCTIVE,

    ZERO_NET,

    PURE_CONSUMPTION,

    SELF_DESTRUCTIVE,

    LOSSY
}
