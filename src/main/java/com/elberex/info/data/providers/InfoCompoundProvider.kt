package com.elberex.info.data.providers

import android.content.Context
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.objectstore.AndroidDaoProvider
import com.elberex.objectstore.DaoExtender
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

/** Database file "info": the catalog and the materials' statistic. */
class InfoDaoProvider @Inject constructor(@AppContext context: Context) :
    AndroidDaoProvider(context, "info", null, 1) {
    override fun getTables(): Array<Class<*>> = arrayOf(
        InfoCategory::class.java,
        InfoMaterial::class.java,
        InfoMaterialIsNew::class.java,
        InfoMaterialViewDate::class.java
    )
}

/** The info catalog on the device, merged with what the user did to its materials. */
class InfoCompoundProvider @Inject constructor(daoProvider: InfoDaoProvider) {
    private val categories = DaoExtender<Int, InfoCategory>(daoProvider, InfoCategory::class.java)
    private val materials = DaoExtender<Int, InfoMaterial>(daoProvider, InfoMaterial::class.java)
    private val seen = DaoExtender<Int, InfoMaterialIsNew>(daoProvider, InfoMaterialIsNew::class.java)
    private val viewDates = DaoExtender<Int, InfoMaterialViewDate>(daoProvider, InfoMaterialViewDate::class.java)

    /** A material once seen is no longer new. */
    fun getMaterialsById(id: Int): List<InfoMaterial> =
        materials.dao.queryForEq("id", id).onEach { it.isNew = it.isNew && !seen.dao.idExists(it.id) }

    /** The material's category holding only its subcategory, which holds only the material. */
    fun getHierarchyByMaterialId(id: Int): InfoCategory? {
        val material = materials.dao.queryForId(id) ?: return null
        val subcategory = categories.dao.queryForId(material.categoryId) ?: return null
        return categories.dao.queryForId(subcategory.parentId)?.apply {
            subcategories = listOf(subcategory.apply { materials = listOf(material) })
        }
    }

    /** Stores the category with its subcategories and their materials. */
    fun addCategory(category: InfoCategory) {
        categories.addObject(category)
        for (subcategory in category.subcategories) {
            subcategory.parentId = category.id
            categories.addObject(subcategory)
            subcategory.materials.forEach { it.categoryId = subcategory.id }
            materials.addList(subcategory.materials)
        }
    }

    fun addMaterialStatisticView(viewDate: InfoMaterialViewDate) = viewDates.addObject(viewDate)

    fun addMaterialStatisticIsNew(isNew: InfoMaterialIsNew) = seen.addObject(isNew)
}
