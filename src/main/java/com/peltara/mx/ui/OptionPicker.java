/*
 * Shows one item at a time from a list on a dark box between a "<" and a ">" button, which step
 * backward and forward through the list and wrap around at either end. The list and the selection
 * live in items and currentItemIndex. addItem, sort, selectItem and removeSelectedItem change
 * them, while selectedItem and draw read them. draw paints the box, then the child buttons, then
 * the selected item's text centred over both, or "N/A" when the list is empty.
 */
package com.peltara.mx.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actors.BoundGroup;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OptionPicker extends BoundGroup
{
	/**
	 * Order here is display order; currentItemIndex points into it and is not adjusted by addItem
	 * or sort.
	 */
	ArrayList<Item>	items				= new ArrayList<Item>();
	int				currentItemIndex	= 0;
	
	public BitmapFont	font;
	
	Texture				backgroundTexture;
	Button2				leftButton;
	Button2				rightButton;
	
	public OptionPicker(String name, BitmapFont font, float _width, float _height)
	{
		// An odd height is raised by one, so 31 becomes 32; with height 32 each button is 22
		// square and sits 5 in from its edge, centred vertically.
		super(name, _width, _height % 2 == 0 ? _height : _height + 1);
		
		this.font = font;
		
		backgroundTexture = new Texture(Gdx.files.internal("content/ui/singleWhitePixel.png"));
		
		this.leftButton = new Button2(name + "LeftButton", "<", font, this.getHeight() - 10, this.getHeight() - 10);
		this.leftButton.setX(getX() + (this.getHeight() - this.leftButton.getHeight()) / 2);
		this.leftButton.setY(getY() + this.getHeight() / 2 - this.leftButton.getHeight() / 2);
		this.leftButton.clickListener = new Button2.ClickListener()
		{
			public void clicked(Button2 button)
			{
				previousItem();
			}
		};
		
		this.rightButton = new Button2(name + "RightButton", ">", font, this.getHeight() - 10, this.getHeight() - 10);
		// Right edge less the button width less the same 5 inset used on the left, e.g. width 200
		// and height 32 give x = 200 - 22 - 5 = 173 plus getX().
		this.rightButton.setX(getX() + this.getWidth() - this.rightButton.getWidth() - (this.getHeight() - this.rightButton.getHeight()) / 2);
		this.rightButton.setY(getY() + this.getHeight() / 2 - this.rightButton.getHeight() / 2);
		this.rightButton.clickListener = new Button2.ClickListener()
		{
			public void clicked(Button2 button)
			{
				nextItem();
			}
		};
		
		this.addActor(this.leftButton);
		this.addActor(this.rightButton);
	}
	
	public void addActor(Actor actor)
	{
		// Plain Groups are refused; BoundGroup subclasses and non-group Actors pass.
		if (actor instanceof Group && !(actor instanceof BoundGroup))
		{
			throw new GdxRuntimeException("Can only add Actors and BoundGroup subclasses");
		}
		
		super.addActor(actor);
	}
	
	public void sort()
	{
		// Orders by text only and leaves the index where it was, so after sorting the same
		// position, not the same item, stays selected.
		Collections.sort(items, new ItemComparator());
	}
	
	public void addItem(Item item)
	{
		items.add(item);
	}
	
	/**
	 * This wraps from the first item to the last. On an empty list the index ends at 0, and
	 * selectedItem then returns null.
	 */
	void previousItem()
	{
		currentItemIndex--;
		
		if (currentItemIndex < 0)
		{
			currentItemIndex = Math.max(items.size() - 1, 0);
		}
	}
	
	void nextItem()
	{
		// With an empty list the index goes to 1 and is reset to 0 below.
		currentItemIndex++;
		
		if (currentItemIndex >= items.size())
		{
			currentItemIndex = 0;
		}
	}
	
	public void selectItem(String _itemValue)
	{
		// Picks the first item whose value matches; with no match the selection stays as it was.
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).value.contentEquals(_itemValue))
			{
				currentItemIndex = i;
				break;
			}
		}
	}
	
	public Item selectedItem()
	{
		if (currentItemIndex >= 0 && currentItemIndex < items.size())
		{
			return items.get(currentItemIndex);
		}
		
		return null;
	}
	
	public void removeSelectedItem()
	{
		if (selectedItem() != null)
		{
			// After removal the selection steps back one: removing index 2 of 4 selects index 1,
			// removing index 0 wraps to the new last item, and emptying the list leaves index 0.
			items.remove(currentItemIndex);
			previousItem();
		}
	}
	
	public void draw(Batch batch, float parentAlpha)
	{
		float x = getX(), y = getY(), width = getWidth(), height = getHeight();
		// Tints the single white pixel texture to 80% opaque black, scaled by parentAlpha, and
		// stretches it over the whole bounds.
		batch.setColor(0f, 0f, 0f, 0.8f * parentAlpha);
		batch.draw(backgroundTexture, x, y, width, height, 0, 0, 1, 1, false, false);
		
		// Children are drawn after the background and before the text, so the label sits on top.
		super.draw(batch, parentAlpha);
		
		this.font.setColor(this.font.getColor().r, this.font.getColor().g, this.font.getColor().b, this.font.getColor().a * parentAlpha);
		if (items.size() > 0)
		{
			// Centres the text: x is the box centre less half the measured width, and the baseline
			// sits half the measured height above the middle, e.g. width 200 and text width 60
			// give x + 70.
			this.font.draw(batch, items.get(currentItemIndex).text, x + width / 2 - new GlyphLayout(this.font, items.get(currentItemIndex).text).width / 2, y + height / 2 + new GlyphLayout(this.font, items.get(currentItemIndex).text).height / 2);
		}
		else
		{
			this.font.draw(batch, "N/A", x + width / 2 - new GlyphLayout(this.font, "N/A").width / 2, y + height / 2 + new GlyphLayout(this.font, "N/A").height / 2);
		}
	}
	
	public class ItemComparator implements Comparator<Item>
	{
		@Override
		public int compare(Item item1, Item item2)
		{
			// String.compareTo orders by UTF-16 code units and is case-sensitive, so "Zeta" sorts
			// before "alpha".
			return item1.text.compareTo(item2.text);
		}
	}
}
