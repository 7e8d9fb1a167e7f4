/*
 * Renders ol, ul and li tags that Html.fromHtml passes on as indentation spans. A stack holds one
 * ListTag per open list. Opening an li drops that ListTag as a zero-width mark, and closing it
 * swaps the newest mark for spans from getReplaces covering the item's text. The stack size is the
 * nesting level, so tags must arrive balanced, with each li inside a list.
 */
package com.melvinia.beacon.internal.extensions

import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.LeadingMarginSpan
import org.xml.sax.XMLReader
import java.util.Stack

// Handles list tags (ol, ul, li) and their custom replacements by applying indentation spans.
internal class HtmlListTagHandler : Html.TagHandler {

  companion object {
    private const val OL_TAG = "ol"
    private const val UL_TAG = "ul"
    private const val LI_TAG = "li"
    private const val CUSTOM_HS_OL_TAG = "custom_hs_ol"
    private const val CUSTOM_HS_UL_TAG = "custom_hs_ul"
    private const val CUSTOM_HS_LI_TAG = "custom_hs_li"

    private const val INDENT_PX = 10
    private const val LIST_ITEM_INDENT_PX = INDENT_PX * 2

    @JvmStatic
    private val BULLET_SPAN = BulletSpan(INDENT_PX)

    fun replaceHtmlListTagsWithCustomListTags(html: String): String {
      // Renaming runs only when the exact "<ol>" string appears. Tags with attributes don't match
      // and keep their names.
      if (html.contains("<$OL_TAG>")) {
        return html
            .replace("<$OL_TAG>", "<$CUSTOM_HS_OL_TAG>")
            .replace("<$UL_TAG>", "<$CUSTOM_HS_UL_TAG>")
            .replace("<$LI_TAG>", "<$CUSTOM_HS_LI_TAG>")
            .replace("</$OL_TAG>", "</$CUSTOM_HS_OL_TAG>")
            .replace("</$UL_TAG>", "</$CUSTOM_HS_UL_TAG>")
            .replace("</$LI_TAG>", "</$CUSTOM_HS_LI_TAG>")
      }
      return html
    }
  }

  private val lists = Stack<ListTag>()

  override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
    // Both real and renamed names are matched, because fromHtml renames tags only on API 24 and
    // up.
    fun isUnorderedListTag(tag: String): Boolean =
      UL_TAG.equals(tag, true) || CUSTOM_HS_UL_TAG.equals(tag, true)

    fun isOrderedListTag(tag: String): Boolean =
      OL_TAG.equals(tag, true) || CUSTOM_HS_OL_TAG.equals(tag, true)

    fun isListItemTag(tag: String): Boolean =
      LI_TAG.equals(tag, true) || CUSTOM_HS_LI_TAG.equals(tag, true)

    when {
      isUnorderedListTag(tag) -> {
        // Start or end a list.
        if (opening) {
          lists.push(Ul())
        } else {
          lists.pop()
        }
      }
      isOrderedListTag(tag) -> {
        // Start or end a list.
        if (opening) {
          lists.push(Ol())
        } else {
          lists.pop()
        }
      }
      isListItemTag(tag) -> {
        // Open or close a list item.
        if (opening) {
          lists.peek().openItem(output)
        } else {
          lists.peek().closeItem(output, lists.size)
        }
      }
    }
  }

  private class Ul : ListTag() {
    /**
     * Level 1 gets no leading margin and a bullet gap of INDENT_PX. From level 2 the gap also
     * subtracts BULLET_SPAN's own margin, and from level 3 it loses another 20 per level,
     * offsetting the LeadingMarginSpan of 20, 40, 60 and so on.
     */
    override fun getReplaces(text: Editable, indentation: Int): Array<Any> {
      // Nested BulletSpans increases distance between BULLET_SPAN and text, so we must
      // prevent it.
      val bulletMargin =
          if (indentation > 1) {
            var margin = INDENT_PX - BULLET_SPAN.getLeadingMargin(true)
            if (indentation > 2) {
              margin -= (indentation - 2) * LIST_ITEM_INDENT_PX
            }
            margin
          } else {
            INDENT_PX
          }

      return arrayOf(
          LeadingMarginSpan.Standard(LIST_ITEM_INDENT_PX * (indentation - 1)),
          BulletSpan(bulletMargin)
      )
    }
  }

  /**
   * nextIdx belongs to each list instance, so a nested ol restarts at 1.
   */
  private class Ol(private var nextIdx: Int = 1) : ListTag() {
    override fun getReplaces(text: Editable, indentation: Int): Array<Any> {
      // Deeper nesting levels are offset back so the counter keeps its distance from the text.
      val numberMargin =
          if (indentation < 3) {
            LIST_ITEM_INDENT_PX * (indentation - 1)
          } else {
            // Level 1 gives 0 and every deeper level works out to 20, for example level 4 gives 60
            // - 40.
            LIST_ITEM_INDENT_PX * (indentation - 1) - (indentation - 2) * LIST_ITEM_INDENT_PX
          }

      return arrayOf(LeadingMarginSpan.Standard(numberMargin))
    }

    override fun openItem(text: Editable) {
      super.openItem(text)
      // The number is appended after the mark, so it falls inside the range closeItem wraps.
      text.append(nextIdx++.toString()).append(". ")
    }
  }

  private abstract class ListTag {

    /**
     * The newest mark is the one this item's openItem set. If nothing was written since the mark,
     * it is removed and no spans are added.
     */
    fun closeItem(text: Editable, indentation: Int) {
      appendBlankLineIfNeeded(text)

      val replaces = getReplaces(text, indentation)
      val len = text.length
      val span = getLast(text)
      val where = text.getSpanStart(span)
      text.removeSpan(span)
      if (where != len) {
        replaces.forEach { text.setSpan(it, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
      }
    }

    protected abstract fun getReplaces(text: Editable, indentation: Int): Array<Any>

    open fun openItem(text: Editable) {
      appendBlankLineIfNeeded(text)
      // A MARK_MARK span stays at its offset, so later appended item text lands after it.
      text.setSpan(this, text.length, text.length, Spanned.SPAN_MARK_MARK)
    }

    private fun appendBlankLineIfNeeded(text: Editable) {
      // Skipped on empty text, so output never opens with a blank line.
      if (text.isNotEmpty() && text[text.length - 1] != '\n') {
        text.append("\n")
      }
    }

    /**
     * Takes the last span getSpans returns, or null when none exist.
     */
    private fun getLast(text: Spanned): ListTag? {
      text.getSpans(0, text.length, ListTag::class.java).let {
        return if (it.isEmpty()) {
          null
        } else it[it.count() - 1]
      }
    }
  }

}
