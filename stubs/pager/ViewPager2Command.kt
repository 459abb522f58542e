// Stand-in for ViewPager2's page accessibility provider as the scroll-to-previous command reads its pager.
package pager

abstract class PagerAccessibility {
    @JvmField
    var viewPager: Any? = null
}
