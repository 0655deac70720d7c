/*
 * Keeps media editing effects in six per-category lists (sticker, audio, scene, particle, filter,
 * text) and, on each seek, tells a delegate which effects to apply or unapply at a playback time
 * in microseconds. Effects enter through addMediaEffectData, which checks a license flag per
 * category and removes conflicting categories before storing the new effect. seekMediaEffects then
 * walks every list and picks at most one effect per list whose time range covers the time. Each
 * effect's isApplied flag is state shared with the delegate: adding and the bulk reset clear it,
 * and unapply callbacks are sent only while it is set. With no delegate set, applying and
 * unapplying do nothing.
 */
package org.lasque.tusdk.video.editor;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.secret.SdkValid;
import org.lasque.tusdk.core.utils.TLog;

/**
 * Media effects adapter
 */
public class TuSDKMediaEffectsAdapter {


    /**
     * One list per category; addMediaEffectData makes stickers and audio replace each other, and
     * filters, scenes and particles replace one another.
     */
    private List<TuSDKMediaStickerEffectData> stickerEffects;
    private List<TuSDKMediaAudioEffectData> audioEffects;
    private List<TuSDKMediaSceneEffectData> sceneEffects;
    private List<TuSDKMediaParticleEffectData> particleEffects;
    private List<TuSDKMediaFilterEffectData> filterEffects;
    private List<TuSDKMediaTextEffectData> textEffects;
    /**
     * Receives apply and unapply callbacks; may be null, in which case seeks only read the lists.
     */
    private MediaEffectsAdapterDelegate delegate;

    public TuSDKMediaEffectsAdapter(){
        // A capacity of 3 is only a sizing hint; the lists grow as needed.
        this.stickerEffects = new ArrayList<>(3);
        this.audioEffects = new ArrayList<>(3);
        this.sceneEffects = new ArrayList<>(3);
        this.particleEffects = new ArrayList<>(3);
        this.filterEffects = new ArrayList<>(3);
        this.textEffects = new ArrayList<>();
    }

    /**
     * Apply media effects
     * @param effects
     * @param timeUS
     * @param <T>
     */
    private<T extends TuSDKMediaEffectData> void applyEffectListAtTime(List<T> effects, long timeUS){
        T applyEffect = null;

        // Later entries win: if several effects cover timeUS, the last one in list order is kept.
        // Example: A covers 0–5 s and B covers 2–4 s; at 3 s B is chosen, at 4.5 s A is chosen.
        for (T effect: effects) {
            if(this.isEffectActiveAt(effect, timeUS)){
                applyEffect = effect;
            }
        }

        // Everything except the winner is unapplied before the winner is applied; effects whose
        // flag is not set are skipped inside unapplyMediaEffect.
        for (T effect: effects) {
            if(effect != applyEffect){
                this.unapplyMediaEffect(effect);
            }
        }

        // When no effect covers the time, the whole list ends up unapplied. The chosen effect is
        // passed to the delegate on every seek, even if it is already applied.
        if(applyEffect != null){
            this.applyMediaEffect(applyEffect, timeUS);
        }
    }

    /**
     * Unapply the media effect
     * @param effect
     */
    private void unapplyMediaEffect(TuSDKMediaEffectData effect){
        // Effects whose isApplied flag is false produce no callback; this method does not change
        // the flag itself.
        if(this.delegate == null || effect == null || !effect.isApplied()) return;
        this.delegate.onUnApplyMediaEffect(effect);
    }

    /**
     * Apply the media effect
     * @param effect
     * @param timeUS
     */
    private void applyMediaEffect(TuSDKMediaEffectData effect, long timeUS){
        // Unlike unapply, this method neither checks nor sets isApplied.
        if(this.delegate == null || effect == null) return;
        this.delegate.onApplyMediaEffect(effect, timeUS);
    }

    /**
     * Add audioEffect
     *
     * @param audioEffect
     * @return
     */
    private boolean addAudioEffect(TuSDKMediaAudioEffectData audioEffect){
        // Rejects null, invalid or already stored (by equals) effects; a stored effect starts
        // unapplied.
        if(audioEffect == null || !audioEffect.isVaild()) return false;
        if(this.audioEffects.contains(audioEffect)) return false;
        audioEffect.setIsApplied(false);
        this.audioEffects.add(audioEffect);
        return true;
    }

    /**
     * Add filterEffect
     *
     * @param filterEffect
     * @return
     */
    private boolean addFilterEffect(TuSDKMediaFilterEffectData filterEffect){
        // Same rules as the other add methods: null, invalid or already stored effects are
        // refused.
        if(filterEffect == null || !filterEffect.isVaild()) return false;
        if(this.filterEffects.contains(filterEffect)) return false;
        filterEffect.setIsApplied(false);
        this.filterEffects.add(filterEffect);
        return true;
    }

    /**
     * Add particleEffect
     *
     * @param particleEffect
     * @return
     */
    private boolean addParticleEffect(TuSDKMediaParticleEffectData particleEffect){
        if(particleEffect == null || !particleEffect.isVaild()) return false;
        if(this.particleEffects.contains(particleEffect)) return false;
        particleEffect.setIsApplied(false);
        this.particleEffects.add(particleEffect);
        return true;
    }

    /**
     * Add sceneEffect
     *
     * @param sceneEffect
     * @return
     */
    private boolean addSceneEffect(TuSDKMediaSceneEffectData sceneEffect){
        if(sceneEffect == null || !sceneEffect.isVaild()) return false;
        if(this.sceneEffects.contains(sceneEffect)) return false;
        sceneEffect.setIsApplied(false);
        this.sceneEffects.add(sceneEffect);
        return true;
    }

    /**
     * Add stickerEffect
     *
     * @param stickerEffect
     * @return
     */
    private boolean addStickerEffect(TuSDKMediaStickerEffectData stickerEffect){
        if(stickerEffect == null || !stickerEffect.isVaild()) return false;
        if(this.stickerEffects.contains(stickerEffect)) return false;
        stickerEffect.setIsApplied(false);
        this.stickerEffects.add(stickerEffect);
        return true;
    }

    /**
     * Add textEffect
     *
     * @param textEffect
     * @return
     */
    private boolean addTextEffect(TuSDKMediaTextEffectData textEffect){
        if(textEffect == null || !textEffect.isVaild()) return false;
        if(this.textEffects.contains(textEffect)) return false;
        textEffect.setIsApplied(false);
        this.textEffects.add(textEffect);
        return true;
    }

    /**
     * Verify if the effect in the time range
     * @param effect
     * @param timeUS
     * @return
     */
    private boolean isEffectActiveAt(TuSDKMediaEffectData effect, long timeUS){
        // A null time range means the effect covers every non-negative time. The range is
        // half-open: with start 1,000,000 and end 3,000,000, times 1,000,000 through 2,999,999 are
        // active and 3,000,000 is not.
        long start = 0;
        long end = Long.MAX_VALUE;

        if(effect.getAtTimeRange() != null){
            start = effect.getAtTimeRange().getStartTimeUS();
            end = effect.getAtTimeRange().getEndTimeUS();
        }

        if(timeUS >= start && timeUS < end){
            return true;
        }

        return false;
    }

    /**
     * Add media effect data
     *
     * @param effect
     * @return
     */
    public final boolean addMediaEffectData(TuSDKMediaEffectData effect){
        // Branches are tested in order and the first matching instanceof wins. Each licensed
        // branch first removes conflicting effects, notifying the delegate for applied ones, then
        // stores the new one. The private add result is ignored, so true is returned even when
        // that add refuses the effect.
        if(effect == null || !effect.isVaild()) return false;
        if(effect instanceof TuSDKMediaFilterEffectData){
            if(SdkValid.shared.videoEditorFilterEnabled())
            {
                // A filter removes any existing filter, scene or particle effects, so at most one
                // filter is kept.
                this.removeMediaEffects(this.particleEffects, this.sceneEffects, this.filterEffects);
                this.addFilterEffect((TuSDKMediaFilterEffectData)effect);
                return true;
            }
            else {TLog.e("You are not allowed to user editor filter, please see http://vendor.example");return false;}
        }else if(effect instanceof TuSDKMediaAudioEffectData){
            if(SdkValid.shared.videoEditorMusicEnabled())
            {
                // Stickers and audio remove each other, so after this at most one audio effect
                // remains and no sticker.
                this.removeMediaEffects(this.stickerEffects, this.audioEffects);
                this.addAudioEffect((TuSDKMediaAudioEffectData)effect);
                return true;
            }
            else {TLog.e("You are not allowed to user editor music, please see http://vendor.example");return false;}
        }else if(effect instanceof TuSDKMediaStickerEffectData){
            if(SdkValid.shared.videoEditorStickerEnabled())
            {
                this.removeMediaEffects(this.stickerEffects, this.audioEffects);
                this.addStickerEffect((TuSDKMediaStickerEffectData)effect);
                return true;
            }
            else {TLog.e("You are not allowed to user editor sticker, please see http://vendor.example");return false;}
            
        }else if(effect instanceof TuSDKMediaSceneEffectData){
            if(SdkValid.shared.videoEditorEffectsfilterEnabled())
            {
                // Scene effects are not removed here, so several scenes can coexist, each with its
                // own time range.
                this.removeMediaEffects(this.particleEffects, this.filterEffects);
                this.addSceneEffect((TuSDKMediaSceneEffectData)effect);
                return true;
            }
            else {TLog.e("You are not allowed to user editor scene effect, please see http://vendor.example");return false;}
        }else if(effect instanceof TuSDKMediaStickerAudioEffectData){
            // The combined sticker-audio type needs both the music and the sticker license; music
            // is checked first.
            if(!SdkValid.shared.videoEditorMusicEnabled())
            {
                TLog.e("You are not allowed to user editor music, please see http://vendor.example");return false;
            }
            if(SdkValid.shared.videoEditorStickerEnabled())
            {
                this.removeMediaEffects(this.stickerEffects, this.audioEffects);
                TuSDKMediaStickerAudioEffectData stickerAudio = (TuSDKMediaStickerAudioEffectData)effect;
                // Either part may be null or invalid; the add methods then skip it silently while
                // true is still returned.
                this.addAudioEffect(stickerAudio.getAudioEffect());
                this.addStickerEffect(stickerAudio.getStickerEffect());
                return true;
            }
            else {TLog.e("You are not allowed to user editor sticker, please see http://vendor.example");return false;}
            
        }else if(effect instanceof TuSDKMediaParticleEffectData){
            if (SdkValid.shared.videoEditorParticleEffectsFilterEnabled()) {
                // As with scenes, earlier particle effects stay in the list.
                this.removeMediaEffects(this.sceneEffects, this.filterEffects);
                this.addParticleEffect((TuSDKMediaParticleEffectData)effect);
                return true;
            }
            else {TLog.e("You are not allowed to user editor particle effect, please see http://vendor.example");return false;}
        }else if(effect instanceof TuSDKMediaTextEffectData){
            // Text effects need no license check and remove nothing, so they accumulate; a type
            // matching no branch is not stored but still reaches return true.
            this.addTextEffect((TuSDKMediaTextEffectData)effect);
        }

        return true;
    }

    /**
     * 获取所有视频效果列表
     *
     * @return
     */
    public List<TuSDKMediaEffectData> getAllMediaEffectList(){
        // Builds a new list in a fixed category order: audio, particle, scene, filter, sticker,
        // text. Changing it does not affect the adapter, unlike the per-category getters, which
        // return the live lists.
        List<TuSDKMediaEffectData> list = new ArrayList<>();
        list.addAll(this.audioEffects);
        list.addAll(this.particleEffects);
        list.addAll(this.sceneEffects);
        list.addAll(this.filterEffects);
        list.addAll(this.stickerEffects);
        list.addAll(this.textEffects);
        return list;
    }

    /**
     * 获取视频音效列表
     *
     * @return
     */
    public List<TuSDKMediaAudioEffectData> getAudioMediaEffectList(){
        // Returns the internal list itself; edits made through it bypass validation, license
        // checks and the delegate.
        return this.audioEffects;
    }

    /***
     *
     * get filter media effect list
     * @return
     */
    public List<TuSDKMediaFilterEffectData> getFilterMediaEffectList(){
        return this.filterEffects;
    }

    /**
     * 获取视频粒子效果列表
     *
     * @return
     */
    public List<TuSDKMediaParticleEffectData> getParticleMediaEffectList(){
        return this.particleEffects;
    }

    /**
     * 视频场景特效列表
     *
     * @return
     */
    public List<TuSDKMediaSceneEffectData> getScenceMediaEffectList(){
        return this.sceneEffects;
    }

    /**
     * 获取视频贴纸特效列表
     *
     * @return
     */
    public List<TuSDKMediaStickerEffectData> getStickerMediaEffectList(){
        return this.stickerEffects;
    }

    /**
     * 获取视频文字列表
     *
     * @return
     */
    public List<TuSDKMediaTextEffectData> getTextMediaEffectList(){
        return this.textEffects;
    }

    /**
     * 检查是否包含音频列表
     *
     * @return
     */
    public boolean hasMediaAudioEffects(){
        return this.audioEffects.size() > 0;
    }

    /**
     * Remove all media effects
     */
    public final void removeAllMediaEffects(){
        // Flags are reset before the lists are cleared, so no unapply callbacks reach the delegate
        // for effects removed here.
        this.unApplyAllMediaEffects();
        this.stickerEffects.clear();
        this.audioEffects.clear();
        this.sceneEffects.clear();
        this.particleEffects.clear();
        this.filterEffects.clear();
        this.textEffects.clear();
    }

    /**
     * Remove media effect
     *
     * @param effect
     */
    public final void removeMediaEffect(TuSDKMediaEffectData effect){
        if(effect == null) return;

        // Removed from every list because the caller's category is not known; List.remove matches
        // by equals.
        this.stickerEffects.remove(effect);
        this.audioEffects.remove(effect);
        this.sceneEffects.remove(effect);
        this.particleEffects.remove(effect);
        this.filterEffects.remove(effect);
        this.textEffects.remove(effect);

        // Notifies the delegate only if the effect's flag is still set; removal itself never
        // depends on the delegate.
        this.unapplyMediaEffect(effect);
    }

    /**
     * Remove media effects
     *
     * @param effectLists
     */
    public final void removeMediaEffects(List... effectLists){
        // Raw lists are accepted; each element is cast to TuSDKMediaEffectData, so a list holding
        // other types throws ClassCastException.
        for (int i = 0; i < effectLists.length; i++) {
            List list = effectLists[i];

            // removeMediaEffect shrinks the list, so always take its first element again
            while (list.iterator().hasNext()) {
                this.removeMediaEffect((TuSDKMediaEffectData)list.iterator().next());
            }
        }
    }

    /**
     * Seek media effects at time(μs)
     * @param timeUS
     */
    public void seekMediaEffects(long timeUS){
        // Each category is resolved on its own, so at most one effect per list is applied for a
        // given time, and the delegate receives calls in this category order.
        this.applyEffectListAtTime(this.filterEffects, timeUS);
        this.applyEffectListAtTime(this.stickerEffects, timeUS);

        this.applyEffectListAtTime(this.sceneEffects, timeUS);
        this.applyEffectListAtTime(this.particleEffects, timeUS);

        this.applyEffectListAtTime(this.audioEffects, timeUS);
        this.applyEffectListAtTime(this.textEffects, timeUS);
    }

    /**
     * A new delegate is not told about effects already applied; it only receives calls from later
     * seeks and removals.
     */
    public void setDelegate(MediaEffectsAdapterDelegate delegate){
        this.delegate = delegate;
    }

    /**
     * Set media effect list
     *
     * @param list
     */
    public final void setMediaEffectList(List<? extends TuSDKMediaEffectData> list){
        // Clears first, then adds each entry through addMediaEffectData so the same license checks
        // and removals apply, and later entries can remove earlier ones. Example: a list of
        // sticker S followed by audio A leaves only A.
        this.removeAllMediaEffects();
        if(list == null) return;

        for (TuSDKMediaEffectData effect: list) {
            this.addMediaEffectData(effect);
        }

        // Makes every stored effect start unapplied, including ones whose flags were left set.
        this.unApplyAllMediaEffects();
    }

    /***
     * Mark every effect as not applied; effects are applied again on seek
     */
    public void unApplyAllMediaEffects(){
        // Only the flags change; no delegate callbacks are made.
        for (TuSDKMediaEffectData effectData: this.stickerEffects) {
            effectData.setIsApplied(false);
        }

        for (TuSDKMediaEffectData effectData: this.audioEffects) {
            effectData.setIsApplied(false);
        }

        for (TuSDKMediaEffectData effectData: this.sceneEffects) {
            effectData.setIsApplied(false);
        }

        for (TuSDKMediaEffectData effectData: this.particleEffects) {
            effectData.setIsApplied(false);
        }

        for (TuSDKMediaEffectData effectData: this.filterEffects) {
            effectData.setIsApplied(false);
        }

        for (TuSDKMediaEffectData effectData: this.textEffects) {
            effectData.setIsApplied(false);
        }
    }

    /**
     * Media effects adapter delegate
     */
    public interface MediaEffectsAdapterDelegate {

        /**
         * Apply media effect at time(μs)
         * @param effect
         * @param timeUS
         */
        void onApplyMediaEffect(TuSDKMediaEffectData effect, long timeUS);

        /**
         * Unapply media effect
         * @param effect
         */
        void onUnApplyMediaEffect(TuSDKMediaEffectData effect);
    }
}
