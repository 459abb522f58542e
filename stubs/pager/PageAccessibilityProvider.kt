// Stand-in for ViewPager2's page accessibility provider, whose pager a library branch reads.
package pager

abstract class PageAccessibilityProvider {
    abstract val viewPager: Any?
}
