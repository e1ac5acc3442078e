/*
 * Builds sticker groups from the configured sticker packs: one StickersGroup per pack, in input
 * order, each holding one Sticker per entry URL.
 */
package ru.pelraro.config.dto;

import github.ankushsachdeva.emojicon.Sticker;
import github.ankushsachdeva.emojicon.StickersGroup;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.AnalyticsSenderStub;
import ru.pelraro.logic.content.PredefinedStickers;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOStickersMapper implements DTOMapper<List<DTOConfiguration.Config.StickerPack>, List<StickersGroup>> {

    @Override
    public List<StickersGroup> map(List<DTOConfiguration.Config.StickerPack> dto) {
        // An empty pack list is replaced by PredefinedStickers.loadStickerPacks, so the result is
        // empty only if that also returns no packs.
        if (dto.isEmpty()) {
            dto = PredefinedStickers.loadStickerPacks(new AnalyticsSenderStub());
        }
        ArrayList<StickersGroup> stickersGroups = new ArrayList<>();
        for(DTOConfiguration.Config.StickerPack stickerPack : dto) {
            List<Sticker> stickers = new ArrayList<>();
            for (DTOConfiguration.Config.StickerPack.StickerEntry stickerEntry : stickerPack.getStickers()) {
                // Each sticker carries its pack's id.
                stickers.add(new Sticker(stickerEntry.getUrl(), stickerPack.getId()));
            }
            stickersGroups.add(new StickersGroup(stickerPack.getId(), stickerPack.getName(), stickers));
        }
        return stickersGroups;
    }
}
