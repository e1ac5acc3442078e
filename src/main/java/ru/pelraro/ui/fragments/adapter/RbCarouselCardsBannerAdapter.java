/*
 * RecyclerView adapter for the cards inside a carousel banner: each item inflates a card layout
 * and uses Glide to load one image, picked from the card's image set by the shared
 * AdsCardImageSize. Item storage and base binding come from AbstractBannerAdapter, and this class
 * casts the stored items to AdsCard.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.my.mail.R;

import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.logic.content.AdsCardImageSize;

public class RbCarouselCardsBannerAdapter extends AbstractBannerAdapter {

    /**
     * Each holder keeps the AdsCardImageSize the adapter was built with, so every card requests
     * the same image size.
     */
    static class RbCarouselCardHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final AdsCardImageSize imageSize;

        RbCarouselCardHolder(View itemView, AdsCardImageSize imageSize) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.card_image);
            this.imageSize = imageSize;
        }

        void bindCard(AdsCard card) {
            Glide.with(itemView.getContext())
                .load(imageSize.getImageUrl(card.getCardImages()))
                .into(imageView);
        }
    }

    private final AdsCardImageSize imageSize;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RbCarouselCardHolder,
        // whatever the view type.
        bindCardHolder(((RbCarouselCardHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    public RbCarouselCardsBannerAdapter(AdsCardImageSize imageSize) {
        this.imageSize = imageSize;
    }

    public RbCarouselCardHolder createCardHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.rb_carousel_card_item, parent, false);
        return new RbCarouselCardHolder(cardView, imageSize);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the card's own id, so two cards with the same id get the same item id.
        return ((AdsCard) getItemAt(position)).getId();
    }

    protected void bindCardHolder(RbCarouselCardHolder vh, int position) {
        // Base binding runs first, then the card image is requested.
        super.bindItem(vh, position);
        AdsCard card = (AdsCard) getItemAt(position);
        vh.bindCard(card);
    }
}
