// Stand-in for the player SDK's components.Component: a part of the player that ComponentRegistry
// holds and releases when its entry is removed.
package components;

public interface Component {

    void release();
}
