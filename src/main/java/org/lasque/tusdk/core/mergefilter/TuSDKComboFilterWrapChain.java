/*
 * Keeps an ordered list of media effects and wires each effect's filter wrap, in list order, into
 * a rendering graph. The graph runs from this wrap through a fixed head node, then the effects,
 * then a fixed terminal node, to the output input given at construction. Adding, inserting and
 * removing effects edit the list and also rewire the neighbouring nodes, so that the head feeds
 * the first effect and the last effect feeds the terminal. The plastic flag reaches face-combo
 * wraps only when they join the chain, and face features are forwarded to every wrap in the list
 * that accepts them. Particle setters look up their effect in the same list, and some of them
 * append it first.
 */
package org.lasque.tusdk.core.mergefilter;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.lasque.tusdk.core.face.FaceAligment;
import org.lasque.tusdk.core.seles.SelesContext;
import org.lasque.tusdk.core.seles.SelesParameters;
import org.lasque.tusdk.core.seles.tusdk.FilterLocalPackage;
import org.lasque.tusdk.core.seles.tusdk.FilterOption;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.seles.tusdk.combo.Face2DComboFilterWrap;
import org.lasque.tusdk.video.editor.TuSDKMediaEffectData;
import org.lasque.tusdk.video.editor.TuSDKMediaParticleEffectData;

public class TuSDKComboFilterWrapChain extends FilterWrap implements SelesParameters.FilterFacePositionInterface{
    /**
     * The order of this list is the render order: element 0 is fed by the head's last filter, and
     * the last element feeds the terminal filter. Every rewiring method depends on this match.
     */
    protected LinkedList<TuSDKMediaEffectData> mFilterWrapList = new LinkedList<TuSDKMediaEffectData>();
    /** 输出节点*/
    private SelesContext.SelesInput outputInput;

    /** 链表头节点*/
    private FilterWrap headFilterWrap;
    /** 链表尾节点*/
    private FilterWrap terminalFilterWrap;

    /**是否支持瘦脸大眼*/
    private boolean isEnablePlastic;
    /**
     * Builds the empty graph this -> head -> terminal -> outputInput, with head and terminal both
     * created from the "None" option. The head-to-terminal link is what addFilterWrap and
     * insertFilterWrap break when the first effect arrives.
     */
    protected TuSDKComboFilterWrapChain(SelesContext.SelesInput outputInput)
    {
        FilterOption filterOption = FilterLocalPackage.shared().option("None");
        this.changeOption(filterOption);
        headFilterWrap = FilterWrap.creat(filterOption);
        this.addTarget(headFilterWrap.getFilter(),0);
        this.outputInput = outputInput;
        terminalFilterWrap = FilterWrap.creat(FilterLocalPackage.shared().option("None"));
        headFilterWrap.getLastFilter().addTarget(terminalFilterWrap.getFilter(), 0);
        terminalFilterWrap.addTarget(this.outputInput, 0);
    }

    /**
     * 获取滤镜链
     * @param outputInput
     * @return
     */
    public static TuSDKComboFilterWrapChain create(SelesContext.SelesInput outputInput)
    {
        return new TuSDKComboFilterWrapChain(outputInput);
    }

    public void addFilterWrap(TuSDKMediaEffectData effectData)
    {
        if (effectData == null) return;
        FilterWrap filterWrap = effectData.getFilterWrap();
        // The plastic flag is copied only at this point, so a later setIsEnablePlastic call does
        // not reach wraps already in the chain.
        if((filterWrap instanceof Face2DComboFilterWrap)){
            ((Face2DComboFilterWrap) filterWrap).setIsEnablePlastic(isEnablePlastic);
        }
        // With no effects yet, the head feeds the terminal directly, so that link is dropped and
        // the head feeds the new effect instead. Otherwise the current last effect loses its
        // targets and feeds the new one.
        if (mFilterWrapList.size() == 0)
        {
            headFilterWrap.removeTarget(terminalFilterWrap.getFilter());
            headFilterWrap.getLastFilter().addTarget(filterWrap.getFilter(), 0);
        }
        else
        {
            mFilterWrapList.getLast().getFilterWrap().getLastFilter().removeAllTargets();
            mFilterWrapList.getLast().getFilterWrap().getLastFilter().addTarget(filterWrap.getFilter(), 0);
        }
        mFilterWrapList.add(effectData);
        // The new effect becomes the tail and takes over the link to the terminal filter.
        filterWrap.getLastFilter().addTarget(terminalFilterWrap.getFilter());
    }

    /**
     * 设置处理后输出图像
     *
     * @param terminalFilter
     */
    public void addTerminalNode(SelesContext.SelesInput terminalFilter)
    {
        if (terminalFilter == null) return;
        // Adds an extra target to the terminal without removing outputInput, so the processed
        // image goes to both.
        terminalFilterWrap.addTarget(terminalFilter, 0);
    }

    /**
     * 克隆
     *
     * @return TuSDKComboFilterWrapChain
     */
    @Override
    public TuSDKComboFilterWrapChain clone()
    {
        // The copy starts with its own head and terminal, then unlinks them and takes over this
        // chain's list, head and terminal. Both chains therefore share one graph and one effect
        // list, and edits made through either are seen by the other.
        TuSDKComboFilterWrapChain chain = new TuSDKComboFilterWrapChain(outputInput);
        if (chain != null)
        {
            chain.removeTarget(chain.headFilterWrap.getFilter());
            chain.terminalFilterWrap.removeTarget(outputInput);
            chain.mFilterWrapList = mFilterWrapList;
            chain.outputInput = outputInput;
            chain.headFilterWrap = headFilterWrap;
            chain.terminalFilterWrap = terminalFilterWrap;
            chain.addTarget(headFilterWrap.getFilter(), 0);
        }
        return chain;
    }

    public FilterWrap getFilterWrap(TuSDKMediaEffectData effectData)
    {
        // Returns null for effects that are not in this chain, even if they carry a wrap.
        if (effectData == null || !mFilterWrapList.contains(effectData)) return null;
        return effectData.getFilterWrap();
    }

    public FilterWrap getFirstFilterWarp()
    {
        if (mFilterWrapList.isEmpty()) return null;
        return mFilterWrapList.getFirst().getFilterWrap();
    }

    public TuSDKMediaEffectData getFirstMediaData()
    {
        if (mFilterWrapList.size() == 0) return null;
        return mFilterWrapList.getFirst();
    }

    public FilterWrap getLastFilterWarp()
    {
        if (mFilterWrapList.isEmpty()) return null;
        return mFilterWrapList.getLast().getFilterWrap();
    }

    public TuSDKMediaEffectData getLastMediaData()
    {
        if (mFilterWrapList.size() == 0) return null;
        return mFilterWrapList.getLast();
    }

    public FilterWrap getTerminalFilterWrap()
    {
        return terminalFilterWrap;
    }

    public void insertFilterWrap(TuSDKMediaEffectData effectData,int index)
    {
        // Negative indices are ignored. An index at or past the list size appends, e.g. with size
        // 3, index 5 lands at position 3.
        if(index<0)return;
        if (effectData == null) return;
        FilterWrap filterWrap = effectData.getFilterWrap();
        if((filterWrap instanceof Face2DComboFilterWrap)){
            ((Face2DComboFilterWrap) filterWrap).setIsEnablePlastic(isEnablePlastic);
        }
        //如果没有特效的话
        if (mFilterWrapList.size() == 0)
        {
            // In an empty chain the effect becomes the only element whatever the index, and the
            // head's last filter drops its terminal link to feed it.
            headFilterWrap.getLastFilter().removeAllTargets();
            this.headFilterWrap.getLastFilter().addTarget(filterWrap.getFilter(),0);
            mFilterWrapList.add(effectData);
        }
        else if(mFilterWrapList.size() > 0)
        {
            //如果是 插入第一个的情况 特殊处理
            if ( index == 0) {
                headFilterWrap.getLastFilter().removeAllTargets();
                headFilterWrap.getLastFilter().addTarget(filterWrap.getFilter(),0);
                // At index 0 the new wrap feeds the old first effect, and the head is rewired to
                // the new wrap.
                filterWrap.addTarget(mFilterWrapList.getFirst().getFilterWrap().getFilter(), 0);
                mFilterWrapList.add(index, effectData);
            }
            //位置超出链表长度，则追加到末尾
            else if (index >= mFilterWrapList.size())
            {
                mFilterWrapList.getLast().getFilterWrap().getLastFilter().removeAllTargets();
                mFilterWrapList.getLast().getFilterWrap().getLastFilter().addTarget(filterWrap.getFilter(),0);
                mFilterWrapList.addLast(effectData);
            }
            //插入到链表中间，连接前后节点
            else
            {
                // Middle insert, e.g. list [A,B,C] with index 1: X is linked to B, then A's last
                // filter is cleared and pointed at X, giving [A,X,B,C].
                filterWrap.getLastFilter().addTarget(mFilterWrapList.get(index).getFilterWrap().getFilter());
                mFilterWrapList.get(index - 1).getFilterWrap().getLastFilter().removeAllTargets();
                mFilterWrapList.get(index - 1).getFilterWrap().getLastFilter().addTarget(filterWrap.getFilter(),0);
                mFilterWrapList.add(index, effectData);
            }
        }
        // Whichever branch ran, the current tail is linked to the terminal filter. In the empty
        // and append cases this is the new effect's only outgoing link.
        mFilterWrapList.getLast().getFilterWrap().getLastFilter().addTarget(terminalFilterWrap.getFilter());
    }

    public void removeAllFilter()
    {
        // Clears only these seven effect types. Each call filters the list by type and removes the
        // matches one by one, rewiring as it goes.
        removeAllFilterForType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeAudio);
        removeAllFilterForType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeFilter);
        removeAllFilterForType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeParticle);
        removeAllFilterForType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeScene);
        removeAllFilterForType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeSticker);
        removeAllFilterForType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeSticketAudio);
        removeAllFilterForType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeText);
    }

    public void removeAllFilterForType(TuSDKMediaEffectData.TuSDKMediaEffectDataType filterType)
    {
        if ( mFilterWrapList.size() == 0) return;

        // Matches are collected into a separate list first because removeFilterWrap deletes from
        // mFilterWrapList, which cannot be changed while this loop iterates it.
        List<TuSDKMediaEffectData> effectDataList = new ArrayList<TuSDKMediaEffectData>();
        for (TuSDKMediaEffectData data : mFilterWrapList)
        {
            if (data.getMediaEffectType() == filterType)
            {
                effectDataList.add(data);
            }
        }

        for (TuSDKMediaEffectData data : effectDataList)
        {
            removeFilterWrap(data);
        }
    }

    public void removeFilterWrap(TuSDKMediaEffectData effectData)
    {
        // Effects without a wrap, or not in this chain, are left untouched.
        if (effectData.getFilterWrap() == null) return;
        if (!mFilterWrapList.contains(effectData)) return;
        int index = mFilterWrapList.indexOf(effectData);
        // Removing the first effect: the head's last filter is pointed at the second effect, or
        // back at the terminal when this was the only one.
        if(index == 0)
        {
            //开始处理相邻的节点
            headFilterWrap.getLastFilter().removeTarget(getFirstFilterWarp().getFilter());
            if (mFilterWrapList.size() > 1)
            {
                headFilterWrap.getLastFilter().addTarget(mFilterWrapList.get(index + 1).getFilterWrap().getFilter(),0);
            }
            else
            {
                headFilterWrap.getLastFilter().addTarget(terminalFilterWrap.getFilter(),0);
            }
        }
        else if(index < mFilterWrapList.size() - 1)
        {
            FilterWrap nextNode = mFilterWrapList.get(index + 1).getFilterWrap();
            FilterWrap lastNode = mFilterWrapList.get(index - 1).getFilterWrap();
            lastNode.getLastFilter().removeAllTargets();
            lastNode.getLastFilter().addTarget(nextNode.getFilter(),0);
        }
        else
        {
            // Removing the tail (index above 0): the previous effect becomes the tail and links to
            // the terminal.
            FilterWrap lastNode = mFilterWrapList.get(index - 1).getFilterWrap();
            lastNode.getLastFilter().removeAllTargets();
            lastNode.addTarget(terminalFilterWrap.getFilter(),0);
        }
        // The effect is destroyed after it has been unlinked, and only then is it dropped from the
        // list, so the index-based neighbour lookups above still find it.
        effectData.destory();
        mFilterWrapList.remove(effectData);
    }

    /**
     * Only affects face-combo wraps added or inserted after this call.
     */
    public void setIsEnablePlastic(boolean isEnablePlastic){
        this.isEnablePlastic = isEnablePlastic;
    }

    /**
     * 设置粒子效果的颜色
     * @param particleData
     * @param color
     */
    public void setParticleColor(TuSDKMediaParticleEffectData particleData, int color)
    {
        // Colour changes apply only to particle effects already in the chain. Unlike the size and
        // emit-position setters, this one never adds the effect.
        if(!mFilterWrapList.contains(particleData))return;
        if (particleData != null)
        {
            particleData.getFilterWrap().setParticleColor(color);
        }
    }

    /**
     * 设置粒子效果的大小
     * @param particleData
     * @param times 放大/缩小的比例
     */
    public void setParticleSize(TuSDKMediaParticleEffectData particleData, float times)
    {
        // A particle effect not yet in the chain is appended to its end before its size is set.
        if (!mFilterWrapList.contains(particleData))
        {
            addFilterWrap(particleData);
        }
        if (particleData != null)
        {
            particleData.getFilterWrap().setParticleSize(times);
        }
    }

    @Override
    public void updateFaceFeatures(FaceAligment[] faceAligments,float expressionScore){
        // Forwards face data, in chain order, to each effect wrap that implements the
        // face-position interface; other wraps are skipped.
        if(mFilterWrapList==null || mFilterWrapList.size()<=0)return;
        for(TuSDKMediaEffectData data : mFilterWrapList){
            FilterWrap filterWrap = data.getFilterWrap();
            if (filterWrap instanceof SelesParameters.FilterFacePositionInterface) {
                ((SelesParameters.FilterFacePositionInterface) filterWrap).updateFaceFeatures(faceAligments,expressionScore);
            }
        }
    }

    /**
     * 更新粒子发射位置
     *
     * @param particleData
     * @param emitPoint
     */
    public void updateParticleEmitPosition(TuSDKMediaParticleEffectData particleData, PointF emitPoint)
    {
        // As in setParticleSize, a missing particle effect is appended first, so this call also
        // registers the effect in the chain.
        if (!mFilterWrapList.contains(particleData)) {
            addFilterWrap(particleData);
        }
        if (particleData != null) {
            particleData.getFilterWrap().updateParticleEmitPosition(emitPoint);
        }
    }
}
