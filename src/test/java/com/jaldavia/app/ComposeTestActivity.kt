/*
 * Lets a test host a composable in an activity with a real lifecycle and inspect it. show stores
 * the content in the companion, then builds and sets up the activity, whose onCreate hands that
 * content to setContent, and finally advances the main looper. texts and click walk the unmerged
 * semantics tree of the Compose root under the window's decor view; click runs the chosen node's
 * OnClick action and settles again. Since content is one companion field, an activity created
 * later uses the latest show's content.
 */
package com.jaldavia.app

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Hosts one composable for a test (the app has no screen that hosts the Compose pages), and reads
 * what it drew through the semantics tree of its view.
 */
class ComposeTestActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { content(this) }
    }

    /** The texts drawn, in tree order. */
    fun texts(): List<String> = texts(root().semanticsOwner.unmergedRootSemanticsNode)

    /** Clicks the clickable element that shows [text]. */
    fun click(text: String) {
        // find prefers a matching child over its parent, so the deepest clickable node whose
        // subtree shows the text is chosen.
        val node = find(root().semanticsOwner.unmergedRootSemanticsNode) {
            it.config.getOrNull(SemanticsActions.OnClick) != null && text in texts(it)
        } ?: error("nothing clickable shows $text")
        // Runs the click directly on the semantics action; settle then lets the recomposition it
        // causes happen.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun root(): RootForTest = findRoot(window.decorView) ?: error("no Compose root")

    companion object {
        // Read in onCreate, so it must be set before the activity is built.
        var content: @Composable (ComposeTestActivity) -> Unit = {}

        fun show(content: @Composable (ComposeTestActivity) -> Unit): ComposeTestActivity {
            this.content = content
            // setup runs the lifecycle up to resume; settle then lets composition, layout and
            // effects run before the texts are read.
            return Robolectric.buildActivity(ComposeTestActivity::class.java).setup().get().also { settle() }
        }

        /** Lets the main looper run frames and effects. */
        fun settle() {
            // Twenty 16 ms steps advance the looper clock by 320 ms, running frames and delayed
            // tasks that fall due in that time.
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        }

        private fun findRoot(v: View): RootForTest? {
            if (v is RootForTest) return v
            // Depth-first search in child order, returning the first view that is a Compose root.
            if (v is ViewGroup) for (i in 0 until v.childCount) findRoot(v.getChildAt(i))?.let { return it }
            return null
        }

        // A node's texts come before those of its children, giving tree order.
        private fun texts(n: SemanticsNode): List<String> =
            (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                n.children.flatMap { texts(it) }

        // A matching node is returned only when none of its descendants match, so the result is
        // the deepest match along the first matching branch.
        private fun find(n: SemanticsNode, match: (SemanticsNode) -> Boolean): SemanticsNode? =
            if (match(n)) n.children.firstNotNullOfOrNull { find(it, match) } ?: n
            else n.children.firstNotNullOfOrNull { find(it, match) }
    }
}
