/*
 * Shows a horizontal carousel of ad cards inside a banner holder, and only fills it once the card
 * images have preloaded. bindHolder sets the layout manager, adapter and decorations on the
 * holder's RecyclerView, and registers the preload listener. showCards then either reports failure
 * at once or stores the cards and preloads up to three images. When the preloader reports success,
 * the stored cards go to the adapter and the progress indicator hides. On error a failure flag is
 * set and the load-complete listener receives onAdLoadFailed, so bindHolder must run before
 * showCards.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.my.mail.R
import ru.pelraro.data.entities.AdLocation
import ru.pelraro.data.entities.AdsCard
import ru.pelraro.logic.content.AdsCardImageSize
import ru.pelraro.logic.content.AdsManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.CardOnScreenListener
import ru.pelraro.ui.fragments.mailbox.GlideImagePreLoader
import ru.pelraro.utils.CastUtils

class RbCarouselCardsViewController private constructor(private val context: Context) {

    private var progressResolver: BannerLoadProgressResolver? = null
    private var itemClickListener: OnItemClickListener<AdsCard>? = null
    private val imageSize: AdsCardImageSize
    private var adLoadCompleteListener: OnAdLoadCompleteListener? = null

    /**
     * Set only by the preload error callback and reset nowhere here, so once true, every later
     * showCards call reports failure without loading anything.
     */
    private var adsLoadFailed: Boolean = false

    /**
     * Pending cards kept between loadCards and the preload callback; the callback empties it once
     * the cards are bound.
     */
    private val cards = ArrayList<AdsCard>()
    private val imagePreLoader = GlideImagePreLoader(context)

    private val listItemDecorator: CardsListItemDecorator
    private val marginItemDecorator: CardsMarginItemDecorator
    private val bannerAdapter: RbCarouselCardsBannerAdapter
    private val cardsPreloadListener = object : GlideImagePreLoader.GlidePreloadListener {
        override fun onAllLoaded() {
            // A fresh list is handed on, so clearing the pending list two lines later cannot empty
            // what the adapter received.
            val cardsCopy = ArrayList(cards)
            // loadCards sets itemClickListener before it starts the preload, so the listener is
            // present whenever a preload it started succeeds.
            bindCards(cardsCopy, itemClickListener!!)
            cards.clear()
            progressResolver?.hideProgress()
        }

        override fun onLoadError() {
            adsLoadFailed = true
            progressResolver!!.hideProgress()
            notifyAdLoadComplete()
        }
    }

    private val adsManager: AdsManager
    private val cardOnScreenListener: CardOnScreenListener

    init {
        val cardWidth = context.resources.getDimensionPixelSize(R.dimen.rb_carousel_banner_cards_width)
        val cardMargin = context.resources.getDimensionPixelSize(R.dimen.rb_carousel_cards_item_margin)
        listItemDecorator = CardsListItemDecorator()
        // The image size comes from the card width in pixels, so the URLs picked in loadCards
        // match how wide each card is drawn.
        imageSize = RbCardsSizeConverter().toCardImageSize(cardWidth)
        bannerAdapter = RbCarouselCardsBannerAdapter(imageSize)
        // The margin decorator holds the adapter so it can read the current item count when it
        // spots the last card.
        marginItemDecorator = CardsMarginItemDecorator(bannerAdapter, cardMargin)
        adsManager = CommonDataManager.from(context).getAdsManager()
        cardOnScreenListener = object : CardOnScreenListener {
            override fun onCardOnScreen(cardId: Long) {
                // Each card that reaches the screen is reported on its own, through the
                // folder-location tracker, with just its id.
                val tracker = adsManager.getLocationTracker(AdLocation.Type.FOLDER)
                tracker.withIds(arrayOf(cardId)).trackProviderError()
            }
        }
    }

    fun bindHolder(bannerHolder: BannersAdapter.RbServerCarouselBannerHolder) {
        val cardsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The holder must also implement BannerLoadProgressResolver; the check runs before the
        // cast that relies on it.
        CastUtils.checkCast(bannerHolder, BannerLoadProgressResolver::class.java)
        progressResolver = bannerHolder as BannerLoadProgressResolver

        bannerHolder.cardsView.layoutManager = cardsLayoutManager
        bannerHolder.cardsView.adapter = bannerAdapter
        bannerHolder.cardsView.addItemDecoration(listItemDecorator)
        bannerHolder.cardsView.addItemDecoration(marginItemDecorator)

        listItemDecorator.setCardOnScreenListener(cardOnScreenListener)
        imagePreLoader.setPreloadListener(cardsPreloadListener)
        
    }

    fun showCards(cards: List<AdsCard>,
                  onClickListener: OnItemClickListener<AdsCard>,
                  onAdLoadListener: OnAdLoadCompleteListener) {
        this.adLoadCompleteListener = onAdLoadListener
        // After a past preload error, the listener is told about the failure right away and no new
        // preload starts.
        if (adsLoadFailed) {
            notifyAdLoadComplete()
        } else {
            loadCards(cards, onClickListener)
        }
    }

    fun unbindHolder(bannerHolder: BannersAdapter.RbServerCarouselBannerHolder) {
        bannerHolder.cardsView.removeItemDecoration(listItemDecorator)
    }

    private fun bindCards(cards: List<AdsCard>, onClickListener: OnItemClickListener<AdsCard>) {
        bannerAdapter.setOnItemClickListener(onClickListener)
        bannerAdapter.setItems(cards)
    }

    private fun notifyAdLoadComplete() {
        if (adLoadCompleteListener != null) {
            adLoadCompleteListener!!.onAdLoadFailed()
        }
    }

    private fun loadCards(carousels: List<AdsCard>, clickListener: OnItemClickListener<AdsCard>) {
        progressResolver?.showProgress()
        cards.clear()
        cards.addAll(carousels)
        itemClickListener = clickListener

        // only the first three card images are preloaded
        val url = Array(minOf(3, carousels.size), { "" })
        // The sublist has the same length as the array, so each index i fills the URL slot for
        // card i.
        for ((i, adsCard) in carousels.subList(0, url.size).withIndex()) {
            url[i] = imageSize.getImageUrl(adsCard.cardImages)
        }
        imagePreLoader.preload(*url)
    }

    inner class CardsMarginItemDecorator(private val adapter: RecyclerView.Adapter<*>, private val margin: Int) :
            RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val holder = parent.getChildViewHolder(view)
            val holderPosition = holder.adapterPosition
            // With 3 items, position 0 gets left 0 and right margin, position 1 gets margin on
            // both sides, and position 2 gets left margin and right 0. Neighbouring cards
            // therefore sit two margins apart and the outer edges get none.
            outRect.left = if (!isFirstItem(holderPosition)) margin else 0
            outRect.right = if (!isLastItem(holderPosition)) margin else 0
        }

        private fun isLastItem(position: Int): Boolean = position == adapter.itemCount - 1

        private fun isFirstItem(position: Int): Boolean = position == 0
    }

    /**
     * The constructor is private, so Java code builds instances through
     * RbCarouselCardsViewController.createInstance(context).
     */
    companion object Factory {
        @JvmStatic fun createInstance(context: Context): RbCarouselCardsViewController {
            return RbCarouselCardsViewController(context)
        }
    }
}
